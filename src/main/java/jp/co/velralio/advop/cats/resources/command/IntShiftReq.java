package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.IntStopUnitType;

/**
 * The controller's request to interrupt the job of a unit, filled by Gson: id and stop_unit (an
 * IntStopUnitType raw value). A missing key reads as null.
 */
public class IntShiftReq extends Resource {

	private Integer id;

	private Integer stop_unit;

	public static String getResourceName() {
		return IntShiftReq.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Raw value, copied into IntShiftAns as it is.
	 */
	public Integer getStopUnitRaw() {
		return stop_unit;
	}

	/**
	 * Read only after the request is checked; an unknown raw value throws
	 * IllegalArgumentException.
	 */
	public IntStopUnitType getStopUnit() {
		// A null stop_unit throws NullPointerException on unboxing, not IllegalArgumentException.
		return IntStopUnitType.convRawToEnum(stop_unit);
	}

	@Override
	public String toString() {
		return "IntShiftReq[id=" + id + ", stop_unit=" + stop_unit + "]";
	}
}
