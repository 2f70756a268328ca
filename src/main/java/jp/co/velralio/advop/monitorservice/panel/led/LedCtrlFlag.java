package jp.co.velralio.advop.monitorservice.panel.led;

public enum LedCtrlFlag {
	// Led off
	OFF,

	// Led on
	ON,

	// Led blink
	BLINK;


	// LED contorol flag
	public static LedCtrlFlag convCtrlFlag(int ctrlFlag){
		LedCtrlFlag[] ledCtrlFlag = values();

		// Maps an ordinal to the enum value: 0 OFF, 1 ON, 2 BLINK; anything else throws.
		if (ctrlFlag < 0 || ledCtrlFlag.length <= ctrlFlag){
			throw new IllegalArgumentException();
		}

		return ledCtrlFlag[ctrlFlag];
	}


}
