/*
 * Plays fixed beeps through one shared ToneGenerator, built when the class loads, on the system
 * stream at maximum volume. Each public method hands one of the int constants below to a single
 * private helper, which starts the tone and logs whether it started, so callers get no result
 * back.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class SoundGenerator {
	/**
	 * TAG of this class (for logging)
	 */
	private static final String TAG = MonitorUtils.getTag("SoundGen");
	private static final String LOCAL_TAG = "SoundGen";

	/**
	 * save the instance of ToneGenerator class
	 */
	static ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);

	/** Sound 取り込み終了音 */
	public static final int INPUT_CONFIRM = 0x6b;
	/** Sound 送信エラー音 */
	public static final int INVALIDITY = 0x6c;
	/** Sound 送信完了音 */
	public static final int ORIGINATION = 0x6d;
	/** Sound 処理正常完了音 */
	public static final int NORMAL_FINISH = 0x6e;
	/** Sound 準備完了音 */
	public static final int PREPARE_FINISH = 0x6f;
	/** Sound 注意喚起音１段目 */
	public static final int SICKLY_WARNING1 = 0x70;
	/** Sound 注意喚起音２段目 */
	public static final int SICKLY_WARNING2 = 0x71;
	/** Sound 注意喚起音３段目 */
	public static final int SICKLY_WARNING3 = 0x72;
	/** Sound 注意喚起音強行停止 */
	public static final int HARD_WARNING = 0x73;

	/**
	 * 取り込み終了時のbeep音をスピーカから発音
	 */
	public static void soundInput(){
		soundTone(INPUT_CONFIRM);
    }

	/**
	 * 送信エラーのbeep音をスピーカから発音
	 */
	public static void soundInvalidity(){
		soundTone(INVALIDITY);
    }

	/**
	 * 送信完了のbeep音をスピーカから発音
	 */
	public static void soundOrigination(){
		soundTone(ORIGINATION);
    }

	/**
	 * 処理完了のbeep音をスピーカから発音
	 */
	public static void soundNormalFinish(){
		soundTone(NORMAL_FINISH);
    }

	/**
	 * 準備完了のbeep音をスピーカから発音
	 */
	public static void soundPrepareFinish(){
		soundTone(PREPARE_FINISH);
    }

	/**
	 * 注意喚起音１段目のbeep音をスピーカから発音
	 */
	public static void soundSicklyWarning1(){
		soundTone(SICKLY_WARNING1);
    }

	/**
	 * 注意喚起音２段目のbeep音をスピーカから発音
	 */
	public static void soundSicklyWarning2(){
		soundTone(SICKLY_WARNING2);
    }

	/**
	 * 注意喚起音３段目のbeep音をスピーカから発音
	 */
	public static void soundSicklyWarning3(){
		soundTone(SICKLY_WARNING3);
    }

	/**
	 * 注意喚起音強行停止のbeep音をスピーカから発音
	 */
	public static void soundHardWarning3(){
		soundTone(HARD_WARNING);
    }

	private static void soundTone(int type) {
		// startTone returns false when the tone could not be started; the result is only logged,
		// so a failed beep stays silent to callers.
		boolean isOk = toneGenerator.startTone(type);
		Log.i(TAG,"Tone Type " + type + "  = " + isOk);
	}
}
