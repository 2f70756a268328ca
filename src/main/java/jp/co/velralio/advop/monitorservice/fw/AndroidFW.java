/*
 * Reads and writes short text values in device files so that the service can exchange single-digit
 * states with the platform. Most files sit under a base directory taken from AndroidFWHeader, and
 * two use fixed absolute paths. Every getter goes through read, which returns the first character
 * of a file as a number, and maps that number onto one of the nested enums. Every setter goes
 * through write, which repeats until the value is written. The PRE_PONOPE start and cancel methods
 * share a static flag, so cancel writes only after a start has written its request.
 */
package jp.co.velralio.advop.monitorservice.fw;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import jp.co.velralio.advop.monitorservice.depend.AndroidFWHeader;

/**
 *
 * Androidとのインターフェースをします.
 *
 */
public class AndroidFW {
	private static final String TAG = AndroidFWHeader.getTag("AndroidFW");
	/**
	 * File names are appended to this base by plain concatenation, with no separator added.
	 */
	private static final String SYSTEM_PATH = AndroidFWHeader.getSystemPath();
	private static final String FILE_ECO_SW = "eco_sw_n";
	private static final String FILE_STEP_SLEEP = "step_sleep";
	private static final String FILE_PON_OPE = "ponope_n";
	private static final String FILE_ADJUST_START_UP = "adjust_start_up";
	private static final String FILE_USB_EN = "usb_en";
	private static final String FILE_PREPARE_SLEEP = "prepare_sleep";
	private static final String FILE_SCR_EN_N = "scr_en_n";
	private static final String FILE_ACT_MODE = "act_mode";
	private static final String FILE_PRE_PONOPE = "pre_ponope";
	private static final String FILE_POKUSB = "pokusb";
	private static final String FILE_SC672_ERR1 = "sc672_err1";
	private static final String FILE_SC672_DET = "sc672_det";
	/**
	 * These two paths are absolute and do not use SYSTEM_PATH.
	 */
	private static final String HOME_KEY_EN = "/sys/devices/platform/imx-i2c.2/i2c-2/2-0048/home_key_en";
	private static final String HOME_KEY_EN_ENABLE = "1";
	private static final String HOME_KEY_EN_DISABLE = "0";
	private static final String MICON_LOG = "/sys/devices/platform/imx-i2c.2/i2c-2/2-0048/i2c_log";
	private static final String VAL_SC672_DET_LOW = "0";
	private static final String VAL_SC672_DET_HIGH = "1";
    private static final String VAL_PRE_PONOPE_REQUEST_LOW= "0";
    private static final String VAL_PRE_PONOPE_REQUEST_HIGH= "1";
    private static final String VAL_PRE_PONOPE_REQUEST_CANSEL= "2";

	public static final String ACTION_MEDIA_ATTACH="android.intent.action.MEDIA_ATTACH";

	/**
	 * Character code of '0', subtracted in read to turn a digit character into its number.
	 */
	private static final int ZERO = 0x30;
	private static final int VAL_ACT_MODE_UNIT = 0;
	private static final int VAL_ACT_MODE_NORMAL = 1;

	/**
	 * Raw values match the digits that read returns, and NONE also marks a request that
	 * startPonopeCheck rejects.
	 */
	public enum PonopeStatus {
	    LOW(0),
	    HIGH(1),
	    NONE(2);

		private int mRaw;

		private PonopeStatus(int raw){
			mRaw = raw;
		}
		public int getRaw(){
			return mRaw;
		}
		/**
		 * Any value without a match, including the -1 read gives on failure, becomes NONE.
		 */
		public static PonopeStatus convRawtoEnum(int value){
			for(PonopeStatus v: values()){
				if(v.getRaw() == value){
					return v;
				}
			}
			return NONE;
		}
	}
	public enum AdjustStartUp {
		ASKING_TO_MICON(0),
		NORMAL_BOOT(1),
		ILLEGAL_BOOT(2);

		private int mRaw;

		private AdjustStartUp(int raw){
			mRaw = raw;
		}
		public int getRaw(){
			return mRaw;
		}
		/**
		 * Unmatched values fall back to ASKING_TO_MICON, so a failed read looks the same as a
		 * stored 0.
		 */
		public static AdjustStartUp convRawtoEnum(int value){
			for(AdjustStartUp v: values()){
				if(v.getRaw() == value){
					return v;
				}
			}
			return ASKING_TO_MICON;
		}
	}
	/**
	 * NONE has raw -1, so a failed read maps to it directly through the loop and not through the
	 * fallback.
	 */
	public enum ScrEnN {
	    NONE(-1),
	    LOW(0),
	    HIGH(1),
	    DIPSW_OLD_SETTING(2),
	    NOT_CONNECT(3);

		private int mRaw;

		private ScrEnN(int raw){
			mRaw = raw;
		}
		public int getRaw(){
			return mRaw;
		}
		public static ScrEnN convRawtoEnum(int value){
			for(ScrEnN v: values()){
				if(v.getRaw() == value){
					return v;
				}
			}
			return NONE;
		}
	}

	public static enum SC672Err1 {
	    CABLE_NORMAL(0),
	    CABLE_ABNORMAL(1);

		private int mRaw;

		private SC672Err1(int raw){
			mRaw = raw;
		}
		public int getRaw(){
			return mRaw;
		}
		/**
		 * A failed read or unknown digit is reported as CABLE_NORMAL, the same as a stored 0.
		 */
		public static SC672Err1 convRawtoEnum(int value){
			for(SC672Err1 v: values()){
				if(v.getRaw() == value){
					return v;
				}
			}
			return CABLE_NORMAL;
		}
	}

	/**
	 * Set only after startPonopeCheck writes a LOW or HIGH request, and cleared by
	 * canselPonopeCheck after it writes the cancel value.
	 */
	private static boolean isStartPonopeCheckRequest = false;

	/**
	 * Unlike the other paths, this one is read with readLine and decoded as a whole number, not as
	 * one digit.
	 */
	private static final String EMMC_COUNT_LIMIT_FILE_PATH="/data/ricoh/EmmcCountLimit";

	/**
	 * Eco Switchの情報をandroid側へ通知します.
	 */
	public static void sendEcoSW() {
		write( SYSTEM_PATH + FILE_ECO_SW, "1");
		Log.i(TAG,"send EcoSW");
		return;
	}

	public static void detachUsb() {
		write(SYSTEM_PATH + FILE_USB_EN, "0");
		Log.i(TAG,"detachUsb");
		return;
	}

	public static void attachUsb() {
		write(SYSTEM_PATH + FILE_USB_EN, "1");
		Log.i(TAG,"attachUsb");
		return;
	}

	public static void setStepSleep() {
		// The value read is used only in the log line, and nothing is returned to the caller.
		int res = read(SYSTEM_PATH + FILE_STEP_SLEEP);
		Log.i(TAG,"setStepSleep : res="+res);
		return;
	}

	public static void setPrepareSleep() {
		int res = read(SYSTEM_PATH + FILE_PREPARE_SLEEP);
		Log.i(TAG,"setPrepareSleep : res="+res);
		return;
	}

	public static boolean isActModeUnit(){
		int res = read(SYSTEM_PATH + FILE_ACT_MODE);
		// A failed read gives -1, so this returns false and the mode counts as not unit.
		return res == VAL_ACT_MODE_UNIT;
	}

	/**
	 * PRE_PONOPEのファイルが存在するかbooleanで返します.
	 */
	private static boolean isExistPrePonopeFile(){
        boolean isExist = false;

        File f = new File(SYSTEM_PATH + FILE_PRE_PONOPE);
        if(true == f.exists()){
            isExist = true;
        }
        return isExist;
	}

	/**
	 * PRE_PONOPEを始めます.
	 */
	public static void startPonopeCheck(PonopeStatus expectedPonopeVal){
        // Without this check, write would fail on the missing file.
        if(false == isExistPrePonopeFile()){
            Log.i(TAG,"Not Support: PRE_PONOPE start.");
        }else{
            Log.i(TAG,"startPonopeCheck("+expectedPonopeVal+")");
            String requestVal;

            // NONE leaves the method before any write, and the flag stays unchanged.
            switch (expectedPonopeVal) {
            case LOW:
                requestVal = VAL_PRE_PONOPE_REQUEST_LOW;
                break;
            case HIGH:
                requestVal = VAL_PRE_PONOPE_REQUEST_HIGH;
                break;
            default:
                Log.e(TAG, "startPonopeCheck illigal param!!!");
                return;
            }
            // The flag is set after the write, which gives up only when the file cannot be opened.
            write(SYSTEM_PATH + FILE_PRE_PONOPE, requestVal);
            isStartPonopeCheckRequest = true;
        }
	}

	/**
	 * PRE_PONOPEをキャンセルします.
	 */
	public static void canselPonopeCheck(){
        if(false == isExistPrePonopeFile()){
            Log.i(TAG,"Not Support: PRE_PONOPE cansel.");
        }else{
            Log.i(TAG, "canselPonopeCheck():"+isStartPonopeCheckRequest);
            // Without a prior successful start the cancel value "2" is not written, so repeated
            // cancels write at most once.
            if (isStartPonopeCheckRequest) {
                write(SYSTEM_PATH + FILE_PRE_PONOPE, VAL_PRE_PONOPE_REQUEST_CANSEL);
                isStartPonopeCheckRequest =false;
            }
        }
	}

    public static int getPokusb(){
        int res = read(SYSTEM_PATH+FILE_POKUSB);
        Log.i(TAG,"getPokusb : res="+res);
        return res;
    }

	public static PonopeStatus getPonOpe(){
		int res = read(SYSTEM_PATH+FILE_PON_OPE);
		// For example, a file holding "1" gives raw 1 and HIGH, and an empty file gives -49 and
		// NONE.
		PonopeStatus ponopeStatus =PonopeStatus.convRawtoEnum(res);
		Log.i(TAG,"getPonOpe[" + ponopeStatus + "("+res+")]");
		return ponopeStatus;
	}

	public static AdjustStartUp getAdjustStartUp(){
		String path = SYSTEM_PATH+FILE_ADJUST_START_UP;
		int res = read(path);
		AdjustStartUp adjustStartUp = AdjustStartUp.convRawtoEnum(res);
		Log.i(TAG,"getAdjustStartUp : AdjustStartUp[" + adjustStartUp + "("+res+")]");
		return adjustStartUp;
	}

	/**
	 * Opens the file fresh for each attempt and writes the whole string, so the old content is
	 * replaced and not appended to.
	 */
	private static void write(String path,String value) {
		FileWriter writer = null;
		boolean isSuccess =false;

		// Retries without limit or delay until the whole value is written, so the caller is
		// blocked for as long as the file cannot be written. A file that cannot be opened ends
		// the attempts.
		do{
			try{
				writer = new FileWriter(new File(path));
				writer.write(value);
				writer.close();
				isSuccess=true;
			}catch(FileNotFoundException e){
				System.out.println("write : cannot open [" + path +"]");
				e.printStackTrace();
				break;
			}catch(Exception e){
				System.out.println("write : Exception [" + path +"]");
				e.printStackTrace();

			}finally{
				if (writer != null) {
		            try {
		                writer.close();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            writer = null;
				}
			}
		}while(false == isSuccess);

		return;
	}

	/**
	 * Reads only the first character of the file and returns it minus '0', so "1" gives 1 and "10"
	 * also gives 1.
	 */
	private static int read(String path) {
		FileReader reader = null;
		// yields -1 when the file cannot be read
		int res = ZERO - 1;

		try{
			reader = new FileReader(new File(path));
			// On an empty file read() returns -1, so the method returns -1 - 0x30 = -49 and not
			// -1.
			res = reader.read();
			reader.close();
		}catch(Exception e){
			System.out.println("read : Exception [" + path +"]");
			e.printStackTrace();
		}finally{
			if (reader != null) {
	            try {
	            	reader.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            reader = null;
			}
		}

		// A failed open or read keeps res at 0x2F, so this returns 0x2F - 0x30 = -1.
		return res-ZERO;
	}

	/**
	 * Returns -1 when the file is missing, is not a readable regular file, has no first line, or
	 * holds text that cannot be decoded.
	 */
	public static long getEmmcCountLimitFromFile(){
		long nCount = -1;
		String strEmmcCountLimitfromEmmcCountLimitFile = null;
		BufferedReader bufrd = null;

		File fl = new File(EMMC_COUNT_LIMIT_FILE_PATH);

		if ( fl.exists() && fl.isFile() && fl.canRead() ) {
			try{
				bufrd = new BufferedReader(new FileReader(fl));
				strEmmcCountLimitfromEmmcCountLimitFile = bufrd.readLine();

				if (strEmmcCountLimitfromEmmcCountLimitFile != null) {
					// Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so
					// "0x10" gives 16 and "010" gives 8, and surrounding spaces cause
					// NumberFormatException.
					nCount = Long.decode(strEmmcCountLimitfromEmmcCountLimitFile);
				}
				bufrd.close();
			}catch (FileNotFoundException e) {
				System.out.println("eMMC limit File not found : " + EMMC_COUNT_LIMIT_FILE_PATH);
			} catch (IOException e) {
				System.out.println("eMMC limit File IO Exception : " + EMMC_COUNT_LIMIT_FILE_PATH);
			}catch (NumberFormatException e) {
				System.out.println("eMMC limit File NumberFormatException : " + strEmmcCountLimitfromEmmcCountLimitFile );

			}finally {
				if (bufrd != null) {
		            try {
		            	bufrd.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            bufrd = null;
				}
			}
		}
		return nCount;
	}

	/**
	 * A missing file is skipped without logging, and a failed delete is only logged.
	 */
	public static void deleteEmmcCountLimitFile(){
		File fl = new File(EMMC_COUNT_LIMIT_FILE_PATH);

		if ( fl.exists() ) {
			if (fl.delete()) {
				System.out.println("eMMC limit File deleted : " + EMMC_COUNT_LIMIT_FILE_PATH);
			} else {
				System.out.println("eMMC limit File couldn't delete : " + EMMC_COUNT_LIMIT_FILE_PATH);
			}
		}
		return;
	}

	public static void setHomeKeyEnable(boolean enable){
		// Goes through write, so this call blocks for as long as the write keeps failing after the
		// file has opened.
		write(HOME_KEY_EN, enable? HOME_KEY_EN_ENABLE : HOME_KEY_EN_DISABLE);
	}

	public static void readMiconLog(){
		// Only the first character of the log file is read, converted as a digit and logged.
		int res = read(MICON_LOG);
		Log.i(TAG,"readMiconLog="+res);
		return;
	}

	/**
	 * Scarlet Connect/DisConnectの情報を取得します.
	 * @return ScrEnN
	 */
	public static ScrEnN getScrEnN(){
		String path = SYSTEM_PATH + FILE_SCR_EN_N;
		int res = read(path);
		// A -1 from a failed read becomes NONE, while values above 3 or the -49 from an empty file
		// also fall back to NONE.
		ScrEnN ret = ScrEnN.convRawtoEnum(res);
		Log.i(TAG, "getScrEnN : ScrEnN[" + ret + "(" + res + ")]");

		return ret;
	}

	/**
	 * SC672の接続状態をAndroid側に伝えます
	 * @param isConnectError 接続エラーの有無 true:エラー false:正常
	 * @return 書き込んだ場合true、sc672_detが存在しない場合false
	 */
	public static boolean sendSc672Det(boolean isConnectError){
		String path=SYSTEM_PATH+FILE_SC672_DET;
		boolean isSuccess=false;

        // The check for the file comes before the write, because write fails on a path
        // that does not exist.
        if(false == isExistFile(path)){
            Log.i(TAG,"Not Support: " + FILE_SC672_DET);
            isSuccess=false;
        }else{
            Log.i(TAG,"sendSc672Det. isConnectError=" + isConnectError);
    		// true writes "1" and false writes "0", and the method returns true once the write
    		// loop has ended.
    		write(path,isConnectError ? VAL_SC672_DET_HIGH : VAL_SC672_DET_LOW);
    		isSuccess=true;
        }
		return isSuccess;
	}

	/**
	 * ファイルが存在するかbooleanで返します.
	 */
	private static boolean isExistFile(String path){
        boolean isExist = false;

        File f = new File(path);
        if(true == f.exists()){
            isExist = true;
        }
        return isExist;
	}

	/**
	 * SC672 Error State 1を取得します.
	 * @return SC672Err1
	 */
	public static SC672Err1 getSC672Err1(){
		String path = SYSTEM_PATH + FILE_SC672_ERR1;
		int res = read(path);
		// Any value other than 1, failures included, is reported as CABLE_NORMAL.
		SC672Err1 ret = SC672Err1.convRawtoEnum(res);
		Log.i(TAG, "getSC672Err1 : SC672Err1[" + ret + "(" + res + ")]");

		return ret;
	}

}
