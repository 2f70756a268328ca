/*
 * Maps an integer index to its LedNo constant by declaration order, rejecting out-of-range
 * indexes.
 */
package jp.co.velralio.advop.monitorservice.panel.led;

public enum LedNo {
	FAX;



	// LED number
	public static LedNo convLedType(int ledType){
		LedNo[] ledNo = values();

		// With only FAX declared, only 0 passes; for example, 1 or -1 throws.
		if (ledType < 0 || ledNo.length <= ledType){
			throw new IllegalArgumentException();
		}

		return ledNo[ledType];
	}


}
