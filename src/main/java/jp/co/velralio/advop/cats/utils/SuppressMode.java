package jp.co.velralio.advop.cats.utils;

/**
 * Why the controller asks to suppress (stop) the panel. The raw value is the position of the constant.
 */
public enum SuppressMode {
	/**
	 * ACT_STOP is 0 and SC_REBOOT 1; other raw values throw IllegalArgumentException.
	 */
	ACT_STOP,
	SC_REBOOT;

	public static SuppressMode convRawToEnum(final int raw) {
		SuppressMode[] list = SuppressMode.values();
		if (raw < 0 || list.length <= raw) {
			throw new IllegalArgumentException("illegal SuppressMode[" + raw + "]");
		}
		return list[raw];
	}
}
