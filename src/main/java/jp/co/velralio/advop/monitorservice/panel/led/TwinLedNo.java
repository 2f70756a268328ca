package jp.co.velralio.advop.monitorservice.panel.led;

public enum  TwinLedNo {
	// Main control Led
	STATE,

	// Sub control Led
	PATLITE,

	;

	// LED number
	public static TwinLedNo convLedType(int ledNo){
		TwinLedNo[] ledType = values();

		// 0 STATE and 1 PATLITE; anything else throws.
		if (ledNo < 0 || ledType.length <= ledNo){
			throw new IllegalArgumentException();
		}

		return ledType[ledNo];
	}
}
