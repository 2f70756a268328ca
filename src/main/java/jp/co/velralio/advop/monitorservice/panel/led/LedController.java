package jp.co.velralio.advop.monitorservice.panel.led;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * Each instance owns one HandlerThread named after its LED directory, and every LED write is
 * posted to it, so writes for one LED run in posting order and never overlap.
 */
public class LedController {
	private static final String	LOCAL_TAG					= "LedCtrl";
	private static final String	TAG							= MonitorUtils.getTag(LOCAL_TAG);

	public static final String	FAX_LED_PATH				= "/sys/class/leds/led4/";
	public static final String	FAX_LED_DELAY_ON			= "500";
	public static final String	FAX_LED_DELAY_OFF			= "500";

	protected static final String	NONE						= "none";
	protected static final String	TIMER						= "timer";
	protected static final String	ON							= "1";
	protected static final String	OFF							= "0";

	private static final int		RETRY_INTERVAL				= 100;
	private static final int		RETRY_NUM					= 3;

	// variable
	protected Handler				mHandler;
	protected HandlerThread			mHandlerThread;


	// Initial value
	protected String				mDirectPaths;
	protected String				mDelayOnTime;
	protected String				mDelayOffTime;
	/**
	 * Shared by all controllers and created by the first constructor; the null check is not
	 * synchronized, so constructors racing on separate threads could each create one.
	 */
	static FileOperation			fo							= null;

	/**
	 * LedController
	 * Constructor
	 *
	 * @param directPaths Path to Direct.
	 */
	public LedController(String directPaths){
		// Both delays default to "0", so blink() on an instance built this way writes 0 to
		// delay_on and delay_off.
		this(directPaths, "0", "0");
	}

	/**
	 * LedController
	 * Constructor
	 *
	 * @param directPaths Path to Direct.
	 * @param delayOn Deley ON
	 * @param delayOff Deley Off
	 */
	public LedController(String directPaths, String delayOn, String delayOff) {
		// Set initial parameter.
		mDirectPaths = directPaths;
		mDelayOnTime = delayOn;
		mDelayOffTime = delayOff;
		if (fo == null) {
			fo = new FileOperation();
		}

		// Start new thread for LED control.
		mHandlerThread = new HandlerThread(mDirectPaths);
		mHandlerThread.start();
		// The handler is bound to the new thread's looper, so every Runnable posted below runs off
		// the caller's thread and methods return before the write happens.
		mHandler = new Handler(mHandlerThread.getLooper());

		// Prepare LED file.
		createFile(mDirectPaths);
	}

	protected void log(final String localTag, final String logMessage){
		Log.i(localTag, "[" + Thread.currentThread().getName() + "]" +logMessage);
	}

	/**
	 * createFile
	 * Create if there is no there is no file and directory under /sys/class/leds.
	 *
	 * @param directPaths LED directory.
	 *
	 */
	public void createFile(final String directPaths) {
		// Posted first from the constructor, so it runs before any on(), off() or blink() posted
		// later for the same LED.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String localTag = TAG;
				log(localTag,"createFile : start");

				// make directory
				File direct = new File(directPaths);

				// Create direct if there is no direct
				if (!direct.exists()){
					// On failure the whole setup stops and no LED file gets its initial value.
					boolean isdirectSuccess = direct.mkdirs();
					if(!isdirectSuccess){
						log(localTag,"createFile : error=isDirectSuccess");
						return;
					}
				}

				// Create file under LED direct.
				for (LedFileType type : LedFileType.values()){
					// At this time, leave out file creation of DELAY_ON and D_OFF
					if (!LedFileType.DELAY_ON.equals(type) &&
							!LedFileType.DELAY_OFF.equals(type)){
						// Paths are plain concatenation, so directPaths must end with a separator,
						// as FAX_LED_PATH does.
						File file = new File(directPaths + type.getFileName());

						// If the directory with the same name, delete the directory
						if(file.isDirectory()){
							try {
								// File.delete() only removes an empty directory; a non-empty one
								// stays and the write below then fails after its retries.
								file.delete();
							} catch(SecurityException e){
								log(localTag,"createFile : error=SecurityException : Maybe not signed");
								e.printStackTrace();
							}
						}

						log(localTag,"createFile : file=" + file.toString());
						if (!file.exists()){
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								// An IOException here stops the loop, so later types in enum order
								// get no file or initial value.
								return;
							}
						}

						// Write initial value.
						log(localTag,"createFile : type=" + type);
						log(localTag,"createFile : getFileTypeString(type)=" + getFileTypeString(type));
						// Initial values come from getFileTypeString: "0" for brightness and
						// "none" for trigger; MICON_BLINK gets an empty string.
						fo.writeFile(file, getFileTypeString(type));
					}
				}
				log(localTag,"createFile : end");
			}
		 });
	}

	/**
	 * on
	 * Led ON.
	 */
	public void on() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String localTag = TAG;
				log(localTag,"on : start");

				File fileTrigger = new File(mDirectPaths + LedFileType.TRIGGER.getFileName());
				File fileBrightness = new File(mDirectPaths + LedFileType.BRIGHTNESS.getFileName());

				// Led ON.
				Boolean isWriteTrigger = fo.writeFile(fileTrigger, NONE);
				if(!isWriteTrigger){
					log(localTag,"on : error=WriteTrigger");
					return;
				}

				Boolean isWriteBrightness = fo.writeFile(fileBrightness, ON);
				if(!isWriteBrightness){
					log(localTag,"on : error=WriteBrightness");
					return;
				}
				log(localTag,"on : end");
			}
		});
	}

	/**
	 * off
	 * Led off.
	 */
	public void off() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String localTag = TAG;
				log(localTag,"off : start");

				// Led Off.
				File file = new File(mDirectPaths + LedFileType.BRIGHTNESS.getFileName());
				// Only brightness is written; the trigger is left as it is, so a timer trigger may
				// stay set.
				Boolean iswrite = fo.writeFile(file, OFF);
				if (!iswrite){
					log(localTag,"off : error=WriteBrightness");
					return;
				}
				log(localTag,"off : end");
			}
		});
	}

	/**
	 * blink
	 * Led ON / off is repeated at the interval set in Constructor
	 */
	public void blink() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String localTag = TAG;
				log(localTag,"blink : start");

				File fileTrigger = new File(mDirectPaths + LedFileType.TRIGGER.getFileName());
				File fileOn = new File(mDirectPaths + LedFileType.DELAY_ON.getFileName());
				File fileOff = new File(mDirectPaths + LedFileType.DELAY_OFF.getFileName());

				// Set up Led blink.
				Boolean isWriteTrigger = fo.writeFile(fileTrigger, TIMER);
				if(!isWriteTrigger){
					log(localTag,"blink : error=WriteTrigger");
					return;
				}

				Boolean isWriteOn = fo.writeFile(fileOn, mDelayOnTime);
				if(!isWriteOn){
					log(localTag,"blink : error=WriteOn");
					return;
				}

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
	 * getFileTypeString
	 * Get writing data String to file.
	 *
	 * @param fileType Types of data you want to get.
	 *
	 * @return data you want to get.
	 */
	String getFileTypeString(LedFileType fileType) {
		// Get data by type.
		String res = "";
		switch(fileType){
		case BRIGHTNESS:
			res = OFF;
			break;

		case TRIGGER :
			res = NONE;
			break;

		// Reached for DELAY_ON, DELAY_OFF and MICON_BLINK, which then get "".
		default:
			log(TAG, "Illegal fileType[" + fileType + "]");
			break;
		}
		return res;
	}

	/**
	 * LED Operation type
	 */
	enum LedFileType {
		BRIGHTNESS {
			public String getFileName(){
				return "brightness";
			}
		},

		TRIGGER {
			public String getFileName(){
				return "trigger";
			}
		},

		DELAY_ON{
			public String getFileName(){
				return "delay_on";
			}
		},

		DELAY_OFF {
			public String getFileName(){
				return "delay_off";
			}
		},

		/**
		 * Only TwinLedController writes this file, and only for yellow blink on a LED that
		 * supports it.
		 */
		MICON_BLINK {
			public String getFileName(){
				return "blink";
			}
		},

		;

		public abstract String getFileName();
	}

	/**
	 * File read / write helper.
	 */
	public static class FileOperation{
		/**
		 * readFromFile
		 * Read from file.
		 *
		 * @param filePath file path
		 *
		 * @return Value that is read from file.
		 */
		public String readFromFile(File filePath) {
			BufferedReader br = null;
			// Lines are joined without separators and line terminators dropped, so "1\n" reads as
			// "1"; any IOException yields what was read so far, possibly "".
			StringBuffer sb = new StringBuffer();

			try {
				// Open file and read it.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
				String set = br.readLine();
				while (set != null) {
					sb.append(set);
					set = br.readLine();
				}
				// Close file.
				br.close();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Close file.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Return value that is read from file.
			return sb.toString();
		}

		/**
		 * writeFile
		 * Write to file
		 *
		 * @param filePath file path
		 * @param value writting value.
		 *
		 * @return Write file' result code.
		 */
		public Boolean writeFile(File filePath, String value) {
			BufferedWriter bw = null;

			// Set if file write is failed, retry about RETRY_NUM
			int retryCount = 0;
			// "<=" allows RETRY_NUM + 1 attempts: 4 tries with 100 ms sleeps, at most 400 ms
			// blocking the LED thread.
			while (retryCount <= RETRY_NUM) {
				try {
					// Open file
					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath)));
					// Write to file.
					bw.write(value);
					// Close file.
					bw.close();
					// return code is TRUE
					return true;
				} catch (IOException e) {
					// Failure output log
					e.printStackTrace();
					retryCount++;
					// Wait before retry.
					try {
						Thread.sleep(RETRY_INTERVAL);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} finally {
					// Close file.
					if (bw != null) {
						try {
							// Runs after the success return too, so a stream already closed is
							// closed again.
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			Log.e(TAG, "Failed writeFile retry num:" + retryCount);
			// return code is FALSE
			return false;
		}
	}
}
