package jp.co.velralio.advop.monitorservice.panel.led;

import java.io.File;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Two LED control（Patlite and System Ok status LED）Class
 * For two LED control, addition of LED color specifications
 *
 */
public class TwinLedController extends LedController {
	private static final String	LOCAL_TAG					= "TwinLedCtrl";
	static final String			TAG							= MonitorUtils.getTag(LOCAL_TAG);
	public static final String	MICON_LED_BLINK_ON			= "1";
	public static final String	MICON_LED_BLINK_OFF			= "0";
	public static final String	PATLITE_LED_PATH			= "/sys/class/leds/led5/";
	public static final String	STATE_LED_PATH				= "/sys/class/leds/led3/";
	public static final String	CHECK_MICON_LED_BLINK		= "/sys/devices/platform/mfppanel_power/check_micon_led_blink";

	/**
	 * Each color is written to brightness as a decimal string: red 65536, blue 1, yellow 256.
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

	// variable
	private boolean		mIsMiconBlink		= false;
	/**
	 * Set once by isMiconBlink so the support file is read only on the first call.
	 */
	private boolean		mIsCheckedMiconBlink	= false;

	/**
	 * TwinLedController
	 * Constructor
	 *
	 * @param directPaths Path to Direct.
	 * @param delayOn Deley ON
	 * @param delayOff Deley Off
	 */
	public TwinLedController(String directPaths, String delayOn, String delayOff) {
		super(directPaths, delayOn, delayOff);
	}

	/**
	 * on
	 * Two Leds ON with specify color(Red/Blue/Yellow).
	 *
	 * @param twinColorOn Red or Blue or Yellow.
	 */
	public void on(final TwinColorOn twinColorOn) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String localTag = TAG;
				log(localTag,"on : start");

				// Conversion Color type to hexadecimal color value.
				final int color = twinColorOn.getColorHex();

				// Led drive
				File fileTrigger = new File(mDirectPaths + LedFileType.TRIGGER.getFileName());
				File fileBrightness = new File(mDirectPaths + LedFileType.BRIGHTNESS.getFileName());

				Boolean isWriteTrigger = fo.writeFile(fileTrigger, NONE);
				if(!isWriteTrigger){
					log(localTag,"on : error=WriteTrigger");
					return;
				}

				try {
					// A 100 ms pause between clearing the trigger and setting the color.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Boolean isWriteBrightness = fo.writeFile(fileBrightness, Integer.toString(color));
				if(!isWriteBrightness){
					log(localTag,"on : error=WriteBrightness");
					return;
				}
				log(localTag,"on : end");
			}
		});
	}

	/**
	 * blink
	 * Two Leds ON with specify color(Red/Blue/Yellow)/off is repeated at the interval set in Constructor.
	 *
	 * @param twinColorOn Red or Blue or Yellow.
	 */
	public void blink(final TwinColorOn twinColorOn) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String localTag = TAG;
				log(localTag,"blink : start");

				// Conversion Color type to hexadecimal color value.
				final int color = twinColorOn.getColorHex();

				// Fix the color.
				File fileTrigger = new File(mDirectPaths + LedFileType.TRIGGER.getFileName());

				// Writing NONE for colors settings.
				boolean isWriteTriggerNone = fo.writeFile(fileTrigger, NONE);
				if (!isWriteTriggerNone) {
					log(localTag,"blink : error=WriteTriggerNone");
					return;
				}

				File fileBrightness = new File(mDirectPaths + LedFileType.BRIGHTNESS.getFileName());
				File fileOn = new File(mDirectPaths + LedFileType.DELAY_ON.getFileName());
				File fileOff = new File(mDirectPaths + LedFileType.DELAY_OFF.getFileName());

				// Checking that delay_on and delay_off file are deleted
				// Check trigger after on
				int checkNum = 0;
				// Waits for delay_on and delay_off to disappear after the "none" trigger: 11 polls
				// of 100 ms, about 1.1 s, before giving up.
				while(true){
					if (!fileOn.exists() && !fileOff.exists()){
						break;
					}

					// Wait.
					checkNum++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(checkNum > 10){
						log(localTag,"blink : error=Cant delete Led file");
						return;
					}
				}

				// LED blink specification
				// Only Yellow color + micon blink
				if(twinColorOn == TwinColorOn.YELLOW && isMiconBlink()){
					File fileMiconBlink = new File(mDirectPaths + LedFileType.MICON_BLINK.getFileName());

					boolean isWriteMiconBlink = fo.writeFile(fileMiconBlink, MICON_LED_BLINK_ON);
					if(!isWriteMiconBlink){
						log(localTag,"blink : error=WriteMiconBlink");
						return;
					}
					log(localTag, "blink : end");
					return;
				}

				// Setting blink
				boolean isWriteTrigger = fo.writeFile(fileTrigger, TIMER);
				if(!isWriteTrigger){
					log(localTag,"blink : error=WriteTrigger");
					return;
				}

				// Checking that delay_on and delay_off file are exist
				// Check trigger after on
				checkNum = 0;
				// Same 1.1 s limit, now waiting for the timer trigger to bring the delay files
				// back.
				while(true){
					if (fileOn.exists() && fileOff.exists()){
						break;
					}

					// Wait.
					checkNum++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(checkNum > 10){
						log(localTag,"blink : error=Cant create Led file");
						return;
					}
				}

				Boolean isWriteOn = fo.writeFile(fileOn, mDelayOnTime);
				if(!isWriteOn){
					log(localTag,"blink : error=WriteOn");
					return;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Set up to light to specific color.
				boolean isWriteBrightness;
				// Writes until brightness reads back the decimal color, with the same 1.1 s limit
				// as above; after that the last written value is kept.
				checkNum = 0;
				while(true){
					if (Integer.toString(color).equals(fo.readFromFile(fileBrightness))){
						break;
					}
					log(localTag, "Wait for brightness["+ fo.readFromFile(fileBrightness) + "]");
					isWriteBrightness = fo.writeFile(fileBrightness, Integer.toString(color));
					if(!isWriteBrightness){
						log(localTag,"blink : error=WriteBrightness");
						return;
					}

					// Wait.
					checkNum++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(checkNum > 10){
						log(localTag,"blink : brightness differs from written color");
						break;
					}
				}

				// Setting off.
				Boolean isWriteOff = fo.writeFile(fileOff, mDelayOffTime);
				if(!isWriteOff){
					log(localTag,"blink : error=WriteOff");
					return;
				}
				log(localTag,"blink : end");

			}
		});
	}

	/**
	 * Not synchronized on its own, so calls outside isMiconBlink can race with it.
	 */
	public void checkMiconBlink (){
		// Initialization of flag
		mIsMiconBlink = false;

		File file = new File(CHECK_MICON_LED_BLINK);

		// If machine that is unsupported blink, CHECK_MICON_LED_BLINK file isn't exits.
		if (file.exists()){
			String result = fo.readFromFile(file);
			if(MICON_LED_BLINK_ON.equals(result)){
				mIsMiconBlink = true;
				}
		}
		log(TAG, "checkMiconBlink:"+mIsMiconBlink);
	}

	public synchronized boolean isMiconBlink(){
		boolean ret = false;

		// Only System Ok status LED is supported.
		if (STATE_LED_PATH.equals(mDirectPaths)){
			// Check whether micon blink is supported (only once)
			if (!mIsCheckedMiconBlink){
				checkMiconBlink();
				mIsCheckedMiconBlink = true;
				}

			ret = mIsMiconBlink;
			log(TAG, "isMiconBlink:"+ret);
			return ret;
		}

		// Except System Ok status LED
		log(TAG, "isMiconBlink:"+ret);
		return ret;
	}
}
