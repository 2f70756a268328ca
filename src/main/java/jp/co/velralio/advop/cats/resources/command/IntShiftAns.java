package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.IntStopUnitType;

/**
 * The answer to an IntShiftReq: the request's id and stop_unit, and result (AdvopBoolean, or -1
 * when the applications did not answer in time).
 */
public class IntShiftAns extends Resource {

	private Integer id;

	private Integer stop_unit;

	/**
	 * Stays null until setResultRaw is called.
	 */
	private Integer result;

	public IntShiftAns() {
	}

	/**
	 * Copies id and stop_unit raw; result stays null, so setResultRaw must follow.
	 */
	public IntShiftAns(IntShiftReq intShiftReq) {
		this.id = intShiftReq.getId();
		this.stop_unit = intShiftReq.getStopUnitRaw();
	}

	public static String getResourceName() {
		return IntShiftAns.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStopUnitRaw() {
		return stop_unit;
	}

	public void setStopUnitRaw(Integer stop_unit) {
		this.stop_unit = stop_unit;
	}

	/**
	 * An AdvopBoolean value, -1 when no answer came in time, or null if never set.
	 */
	public Integer getResultRaw() {
		return result;
	}

	public void setResultRaw(Integer result) {
		this.result = result;
	}

	/**
	 * Read only after the answer is checked; an unknown raw value throws IllegalArgumentException.
	 */
	public IntStopUnitType getStopUnit() {
		// A null stop_unit throws NullPointerException when unboxed.
		return IntStopUnitType.convRawToEnum(stop_unit);
	}

	@Override
	public String toString() {
		return "IntShiftAns[id=" + id + ", stop_unit=" + stop_unit + ", result=" + result + "]";
	}
}
