package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.PowerMode;

/**
 * The controller's ask whether it may change to a power (energy save) mode, filled by Gson: id,
 * save_mode (a PowerMode raw value) and reason (a Reason raw value). A missing key reads as null.
 */
public class PowerModeAsk extends Resource {

	/**
	 * Why the mode changes. The raw value is the position of the constant.
	 */
	public enum Reason {
		/**
		 * The order is the wire value: AUTO 0, KEY 1, APLI 2. Reordering or inserting shifts the
		 * meanings.
		 */
		AUTO,
		KEY,
		APLI
	}

	private Integer id;

	private Integer save_mode;

	private Integer reason;

	public static String getResourceName() {
		return PowerModeAsk.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSaveModeRaw() {
		return save_mode;
	}

	public void setSaveModeRaw(Integer save_mode) {
		this.save_mode = save_mode;
	}

	/**
	 * Null for a missing or unknown raw value; it is read before the ask is checked.
	 */
	public PowerMode getSaveMode() {
		if (save_mode == null) {
			return null;
		}
		// Only IllegalArgumentException is caught, so an unknown value reads as null rather than
		// failing the caller.
		try {
			return PowerMode.convRawToEnum(save_mode);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public Integer getReasonRaw() {
		return reason;
	}

	/**
	 * Null for a missing or unknown raw value.
	 */
	public Reason getReason() {
		Reason[] list = Reason.values();
		// Bounds are checked before indexing: 3 or -1 gives null, not
		// ArrayIndexOutOfBoundsException.
		return (reason != null && reason >= 0 && reason < list.length) ? list[reason] : null;
	}

	@Override
	public String toString() {
		return "PowerModeAsk[id=" + id + ", save_mode=" + save_mode + ", reason=" + reason + "]";
	}
}
