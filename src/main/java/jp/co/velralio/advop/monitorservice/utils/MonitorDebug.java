/*
 * Holds constants that switch debug behaviour, plus connection and delay values. Many flags are
 * chained from RELEASE and DEVELOP_DEBUG with &&, so with RELEASE true DEVELOP_DEBUG is false and
 * every flag built on it is false too, while a trailing && false keeps a flag off even in
 * non-release builds. The primitive and literal constants are inlined where used, so callers must
 * be rebuilt after a change.
 */
package jp.co.velralio.advop.monitorservice.utils;

/**
 * デバッグ用の定数を一括管理するクラスです。<br>
 */
public class MonitorDebug {

    private static final String LOCAL_TAG = "MonitorDebug";

    /**
     * Built through MonitorUtils.getTag, giving "MoniServ:MonitorDebug".
     */
    public static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	public static final String DEBUG_SYSTEM_PATH = "/data/data/jp.co.velralio.advop.monitorservice/";

	/**
	 * Feeds DEVELOP_DEBUG_SKYHAWK: while this is false, that flag evaluates to false even in a
	 * non-release build.
	 */
	public static final boolean REJECT_PANEL_OFF = false;

	/**
	 *  リリースビルドを示すフラグです
	 *
	 *  true の場合リリース商品のビルドとなります
	 */
	public static final boolean RELEASE = true;

	/*-----------------------------------------------------------------------*/
	/** <p>開発者のデバッグ設定フラグです<br>
	 * リリースの商品設定ではこれらのフラグを無効とします</p>
	 */
	/*-----------------------------------------------------------------------*/

	/*-----------------------------------
	 * Test用開発環境向けの設定です
	 */
	public static final boolean DEVELOP_DEBUG = !RELEASE && false;
	/**
	 * The trailing false keeps this off in every build, which also keeps
	 * ENABLE_DEBUG_CATS_EVENT_RECEIVER off.
	 */
	public static final boolean ENABLE_DEBUG_RECEIVER = DEVELOP_DEBUG && !RELEASE && false;	//受信イベントチェック用
	public static final boolean ENABLE_DEBUG_CATS_EVENT_RECEIVER = ENABLE_DEBUG_RECEIVER && false;	//受信イベントチェック用

	public static final boolean MOUNT_RVSS_HDD = DEVELOP_DEBUG && false;

	/**
	 *  <p>SkyHawkのデバッグ時使用するフラグです</p>
	 */
	public static final boolean DEVELOP_DEBUG_SKYHAWK = DEVELOP_DEBUG && (
			RELEASE ?  false  :
			!REJECT_PANEL_OFF ? !true  : true);

	/**
	 * The !true term makes this false regardless of the other terms.
	 */
	public static final boolean NOT_SIGNED = DEVELOP_DEBUG && !RELEASE && !true;

	/**
	 * The SKYHAWK flags below follow DEVELOP_DEBUG_SKYHAWK, so they are false whenever it is.
	 */
	public static final boolean SKYHAWK_DISABLE_LOGTRACE = DEVELOP_DEBUG_SKYHAWK && true;

	public static final boolean SKYHAWK_DISABLE_HDD_MOUNT = DEVELOP_DEBUG_SKYHAWK && true;
	public static final boolean SKYHAWK_DISABLE_OCS_STATE_ASK = DEVELOP_DEBUG_SKYHAWK && true;
	/**
	 *  システムのリセットをしないフラグ
	 */
	public static final boolean DISABLE_SYSTEM_RESET_KILL_PROCESS = DEVELOP_DEBUG && DEVELOP_DEBUG_SKYHAWK && true;

	/**
	 *  HDDマウント処理を実行しないフラグ
	 */
	public static final boolean DISABLE_HDD_MOUNT = DEVELOP_DEBUG && true;

	/**
	 *  OCSへの状態問い合わせを行わないフラグ<br>
	 */
	public static final boolean DISABLE_OCS_STATE_ASK = DEVELOP_DEBUG && true;

	/**
	 * ログトレースを無効にするフラグです
	 */
	public static final boolean DISABLE_LOGTRACE = !RELEASE && DISABLE_SYSTEM_RESET_KILL_PROCESS && true;

	/*-----------------------------------
	 * 応答遅延の設定です
	 */
	public static final int DELAY_TIME_POWER_MODE_ANS = 15000;
	/**
	 * Uses || false, so it equals !RELEASE: off now, on in any non-release build, unlike the flags
	 * ending in && false.
	 */
	public static final boolean DELAY_POWER_MODE_ANS_ALL = !RELEASE || false;

	public static final int DELAY_TIME_APPLI_OFFLINE_ANS = 15000;
	/**
	 * Same || pattern as the power mode flag above.
	 */
	public static final boolean DELAY_APPLI_OFFLINE_ANS_ALL = !RELEASE || false;

	//指定した場所でスリープさせる
	public static final boolean DELAY_STEP_SLEEP =
			!RELEASE && false;


	/*-----------------------------------
	 * Other
	 */
	public static final boolean DISABLE_SC673 = DEVELOP_DEBUG;

	/*-----------------------------------
	 * FLAIR接続用の設定です
	 */
	public static final String FLAIR_CONNECT_ADD = !RELEASE && false ? "10.62.19.37" : "10.62.17.160";
	/**
	 * && binds tighter than ?:, so the condition reads (!RELEASE && false), which is always false;
	 * address and port therefore always take their second literal.
	 */
	public static final int FLAIR_CONNECT_PORT = !RELEASE && false ? 18999 : 18305;

	public static final String HDD_MOUNT_CONTROLLER_PATH = "10.62.17.160:/home/member/temp_user";

	//Flair接続時のタイムアウト
	public static final int FLAIR_CONNECT_TIMEOUT = 1000;       //Flair接続時タイムアウト時間
	public static final int RETRY_TIME_NOTIFY_CONNECTION = 10000;    //Flair送信失敗時のリトライ
	public static final int MAX_RETRY_CONNECTION = 60000;        //最大リトライ間隔

	public static final int FLAIR_READ_TIMEOUT = 3000;       //Flair読み込みタイムアウト時間

	/*-----------------------------------
	 * 受信イベントログを出す場所です
	 */
	public static final boolean ENABLE_DEBUG_REPORT = !RELEASE && false;
	/**
	 * Off whenever ENABLE_DEBUG_REPORT is off, which is every build given its && false.
	 */
	public static final boolean ENABLE_DEBUG_PATH_PON_OPE = ENABLE_DEBUG_REPORT && false;

	public static final boolean ENABLE_DEBUG_PATH_ADJUST_START_UP = ENABLE_DEBUG_REPORT && false; // 起動時エントリ

	/*-----------------------------------
	 * FLAIRへの特定通知の抑制フラグ
	 */
	public static final boolean THROW_FLAIR_SUPPRESS_INFO = !RELEASE && false;


	/*-----------------------------------
	 * HDDマウント処理の動作確認フラグです
	 */
	public static final boolean CONST_SUCCESS_HDD_MOUNT = !RELEASE && false;
	/**
	 * The CONST_SUCCESS and CONST_FAIL flags all end in && false, so none is true in any build.
	 */
	public static final boolean CONST_FAIL_HDD_MOUNT = !RELEASE && false;
	public static final boolean CONST_FAIL_HDD_UNMOUNT = !RELEASE && false;

	// システムアプリ再起動時の自動再起動しないフラグ
	public static final boolean DISABLE_ALARM_RUN_SERVICE = !RELEASE && false;

	/*-----------------------------------
	 * FLAIR接続先選択フラグ
	 */
	public static final boolean ENABLE_SELECT_FLAIR_CONNECT_IP = !RELEASE && false;
	/**
	 * With !false this is the one flag in this group that becomes true as soon as RELEASE is
	 * false.
	 */
	public static final boolean ENABLE_RM_DIR_RESPONCE_DELAY = !RELEASE && !false;
	/**
	 * A plain literal, independent of RELEASE.
	 */
	public static final boolean DISABLE_CHANGE_FONT_PRIORITY = false;

	/*-----------------------------------
	 * Test環境でのみstickyを無効とするフラグ
	 */
	public static final boolean DISABLE_STICKY =
            !RELEASE && true && false;


	//pending時の通知を抑止する
	public static final boolean DISABLE_PENDING_NOTIFY = !RELEASE && false;
}
