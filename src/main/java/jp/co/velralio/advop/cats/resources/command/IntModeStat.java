package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.IntMode;

/**
 * The controller's notice of its interrupt mode, filled by Gson: mode (an IntMode raw value). A
 * missing key reads as null.
 */
public class IntModeStat extends Resource {

	private Integer mode;

	public static String getResourceName() {
		return IntModeStat.class.getSimpleName();
	}

	/**
	 * Raw value; may be null or unknown.
	 */
	public Integer getModeRaw() {
		return mode;
	}

	/**
	 * Read only after the notice is checked; an unknown raw value throws IllegalArgumentException.
	 */
	public IntMode getMode() {
		// A null mode unboxes for convRawToEnum and throws NullPointerException instead.
		return IntMode.convRawToEnum(mode);
	}

	@Override
	public String toString() {
		return "IntModeStat[mode=" + mode + "]";
	}
}
