package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;

/**
 * A system reset notice, from the controller (filled by Gson) or built locally: mode (a Mode raw
 * value) and interrupt (an Interrupt raw value). A missing key reads as null.
 */
public class SystemResetInfo extends Resource {

	/**
	 * What the reset is. The raw value is the position of the constant: the time-up comes first,
	 * the reset (change of display) second.
	 */
	public enum Mode {
		TIME_UP,
		SYSTEM_RESET,
		SYSTEM_RESET_FAIL;

		/**
		 * The ordinal, so TIME_UP is 0, SYSTEM_RESET 1 and SYSTEM_RESET_FAIL 2; new constants must
		 * go last.
		 */
		public Integer getId() {
			return ordinal();
		}
	}

	/**
	 * Whether the reset interrupts a job. The raw value is the position of the constant.
	 */
	public enum Interrupt {
		NOT_INTERRUPT,
		INTERRUPT;

		public Integer getId() {
			return ordinal();
		}
	}

	private Integer mode;

	private Integer interrupt;

	public static String getResourceName() {
		return SystemResetInfo.class.getSimpleName();
	}

	public void setModeRaw(Integer mode) {
		this.mode = mode;
	}

	/**
	 * Null for a missing or unknown raw value.
	 */
	public Mode getMode() {
		Mode[] list = Mode.values();
		// The range check keeps a bad raw value from throwing ArrayIndexOutOfBoundsException; 3
		// gives null.
		return (mode != null && mode >= 0 && mode < list.length) ? list[mode] : null;
	}

	/**
	 * There is no enum getter for this field; Interrupt.getId gives the raw value to pass to
	 * setInterrupt.
	 */
	public Integer getInterruptRaw() {
		return interrupt;
	}

	public void setInterrupt(Integer interrupt) {
		this.interrupt = interrupt;
	}

	@Override
	public String toString() {
		return "SystemResetInfo[mode=" + mode + ", interrupt=" + interrupt + "]";
	}
}
