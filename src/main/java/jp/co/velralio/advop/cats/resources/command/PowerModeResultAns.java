/*
 * Copies the id, save mode and result of a PowerModeResult into an acknowledgement as raw
 * integers, so they go back out as they were received. The getters turn those integers back into a
 * PowerMode and a boolean.
 */
package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.PowerMode;

/**
 * The acknowledgement of a PowerModeResult: the result's id, save_mode and result.
 */
public class PowerModeResultAns extends Resource {

	private Integer id;

	private Integer save_mode;

	private Integer result;

	public PowerModeResultAns(PowerModeResult powerModeResult) {
		this.id = powerModeResult.getId();
		this.save_mode = powerModeResult.getSaveModeRaw();
		this.result = powerModeResult.getResultRaw();
	}

	public static String getResourceName() {
		return PowerModeResultAns.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	/**
	 * A missing or unknown raw value throws IllegalArgumentException.
	 */
	public PowerMode getSaveMode() {
		// A null save_mode becomes -1, which convRawToEnum rejects, so a missing value throws
		// IllegalArgumentException instead of a NullPointerException from unboxing.
		return PowerMode.convRawToEnum((save_mode != null) ? save_mode : -1);
	}

	public boolean getResult() {
		return AdvopBoolean.TRUE.equals(result);
	}

	@Override
	public String toString() {
		return "PowerModeResultAns[id=" + id + ", save_mode=" + save_mode + ", result=" + result
				+ "]";
	}
}
