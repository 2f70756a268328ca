package jp.co.velralio.advop.monitorservice.panel.led;

/**
 * LED control（Patlite）Class
 *
 */
public class PatliteLedController extends TwinLedController {
	/**
	 * Color values are identical to TwinLedController.TwinColorOn, but it is a separate type that
	 * the inherited on() and blink() do not accept.
	 */
	public enum TwinColorOn {
		RED {
        	public int getColorHex(){
        		return 0x00010000;
        	}
        },

        BLUE {
        	public int getColorHex(){
        		return 0x00000001;
        	}
        },

        YELLOW{
        	public int getColorHex(){
        		return 0x00000100;
        	}
        };

        public abstract int getColorHex();
	}

	/**
	 * PatliteLedController
	 * Constructor
	 *
	 * @param directPaths Path to Direct.
	 * @param delayOn Deley ON
	 * @param delayOff Deley Off
	 */
    public PatliteLedController(String directPaths, String delayOn, String delayOff){
        // Behaves the same as TwinLedController; the directory decides which LED is driven.
        super(directPaths, delayOn, delayOff);
    }
}
