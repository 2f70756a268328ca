package jp.co.velralio.advop.cats.utils;

/**
 * Interrupt mode of the controller. The raw value is the position of the constant.
 */
public enum IntMode {
	NOT_INTERRUPT,
	INTERRUPT;

	public static IntMode convRawToEnum(final int raw) {
		IntMode[] list = IntMode.values();
		// Only 0 and 1 are valid; anything else throws IllegalArgumentException.
		if (raw < 0 || list.length <= raw) {
			throw new IllegalArgumentException("illegal IntMode[" + raw + "]");
		}
		return list[raw];
	}
}
