package jp.co.velralio.advop.cats.utils;

/**
 * The controller's power (energy save) mode. The raw value is the position of the constant.
 */
public enum PowerMode {
	/**
	 * Raw values 0 to 5 in this order; only CUT (4) and STR (5) map to PANEL_SLEEP.
	 */
	STBY,
	HEATER_OFF,
	LOW,
	NIGHT,
	CUT,
	STR;

	/**
	 * What the mode means for the panel. The ordinal is sent to apps.
	 */
	public enum AdvopPowerMode {
		/**
		 * PANEL_ON is sent as 0 and PANEL_SLEEP as 1.
		 */
		PANEL_ON,
		PANEL_SLEEP
	}

	public static PowerMode convRawToEnum(final int raw) {
		PowerMode[] list = PowerMode.values();
		if (raw < 0 || list.length <= raw) {
			throw new IllegalArgumentException("illegal PowerMode[" + raw + "]");
		}
		return list[raw];
	}

	/**
	 * Engine off and suspend to RAM put the panel to sleep; the other modes keep it on.
	 */
	public AdvopPowerMode getAdvopPanelOffMode() {
		return (this == CUT || this == STR) ? AdvopPowerMode.PANEL_SLEEP : AdvopPowerMode.PANEL_ON;
	}
}
