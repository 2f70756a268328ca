package jp.co.velralio.advop.monitorservice.panel.led;

public enum TwinLedCtrlFlag {
	// Both Leds off.
	OFF,

	// set control flag that only sub Led is ON with specify color(Red).
	RED_ON,

	// set control flag that only sub Led is ON with specify color(Blue).
	BLUE_ON,

	// set control flag that only sub Led is ON with specify color(Yellow).
	YELLOW_ON,

	// set control flag that only sub Led is Blink with specify color(Red).
	RED_BLINK,

	// set control flag that only sub Led is Blink with specify color(Blue).
	BLUE_BLINK,

	// set control flag that only sub Led is Blink with specify color(Yellow).
	YELLOW_BLINK,

	// set control flag that both Led are ON with specify color (Red&Blue).
	RED_BLUE_ON,

	// set control flag that both Led are Blink with specify color (Red&Blue).
	RED_BLUE_BLINK,

	// set control flag that both Led are ON with specify color (Red&Yellow).
	RED_YELLOW_ON,

	// set control flag that both Led are Blink with specify color (Red&Yellow).
	RED_YELLOW_BLINK,

	;

	// LED contorol flag
	public static TwinLedCtrlFlag convCtrlFlag(int ctrlFlag){
		// Ordinal mapping: 0 OFF up to 10 RED_YELLOW_BLINK; reordering values changes what
		// callers' numbers mean.
		TwinLedCtrlFlag[] ledCtrlFlag = values();

		if (ctrlFlag < 0 || ledCtrlFlag.length <= ctrlFlag){
			throw new IllegalArgumentException();
		}

		return ledCtrlFlag[ctrlFlag];
	}
}
