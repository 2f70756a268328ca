package jp.co.velralio.advop.cats.utils;

/**
 * Unit whose job an interrupt stops. The raw value is the position of the constant.
 */
public enum IntStopUnitType {
	/**
	 * SCANNER is 0 and PLOTTER 1; reordering changes what the controller's values mean.
	 */
	SCANNER,
	PLOTTER;

	public static IntStopUnitType convRawToEnum(final int raw) {
		IntStopUnitType[] list = IntStopUnitType.values();
		if (raw < 0 || list.length <= raw) {
			throw new IllegalArgumentException("illegal IntStopUnitType[" + raw + "]");
		}
		return list[raw];
	}
}
