package jp.co.velralio.advop.monitorservice.utils;

import android.util.Log;

public class MonitorUtils {

	private static final String TAG_MONITOR = "MoniServ";
	private static final String PREFIX_EXCEPTION = "E)";

	private static final String SUFFIX_BOOT = "B";
	private static final String SUFFIX_QUEUEING = "Q";
	private static final String SUFFIX_HANDLER = "H";
	private static final String SUFFIX_RECEIVER = "R";
	private static final String SUFFIX_PENDING = "P";
	private static final String SUFFIX_FLAIR = "F";

	/**
	 * アプリでログ出力時に使用するTAGを取得します
	 *
	 * @param aplTag アプリを識別するためのTAG
	 * @return 指定したTAGを基に生成したTAG
	 */
	public static String getTag(String aplTag) {
		// Gives "MoniServ:" plus aplTag, e.g. getTag("Main") returns "MoniServ:Main".
		return TAG_MONITOR + ":" + aplTag;
	}
	
	/**
	 * 起動(onCreate)時に使用するアプリでログ出力時に使用するTAGを取得します
	 *
	 * @param aplTag アプリを識別するためのTAG
	 * @return 指定したTAGを基に生成したTAG
	 */
	public static String getBootTag(String aplTag) {
		// The suffix variants append "(" and one letter, e.g. "MoniServ:Main(B"; the parenthesis
		// is left open.
		return getTag(aplTag) + "(" + SUFFIX_BOOT;
	}
	
	/**
	 * 待ち行列(Queue)を扱う時に使用するアプリでログ出力時に使用するTAGを取得します
	 *
	 * @param aplTag アプリを識別するためのTAG
	 * @return 指定したTAGを基に生成したTAG
	 */
	public static String getQueueingTag(String aplTag) {
		return getTag(aplTag) + "(" + SUFFIX_QUEUEING;
	}

	/**
	 * Handler使う時に使用するアプリでログ出力時に使用するTAGを取得します
	 *
	 * @param aplTag アプリを識別するためのTAG
	 * @return 指定したTAGを基に生成したTAG
	 */
	public static String getHandlerTag(String aplTag) {
		return getTag(aplTag) + "(" + SUFFIX_HANDLER;
	}

	/**
	 * Receiverを扱う処理で使用するアプリでログ出力時に使用するTAGを取得します
	 *
	 * @param aplTag アプリを識別するためのTAG
	 * @return 指定したTAGを基に生成したTAG
	 */
	public static String getReceiverTag(String aplTag) {
		return getTag(aplTag) + "(" + SUFFIX_RECEIVER;
	}
	
	/**
	 * FLAIR送信処理で使用するアプリでログ出力時に使用するTAGを取得します
	 *
	 * @param aplTag アプリを識別するためのTAG
	 * @return 指定したTAGを基に生成したTAG
	 */
	public static String getFlairTag(String aplTag) {
		return getTag(aplTag) + "(" + SUFFIX_FLAIR;
	}
	
	/**
	 * Pending variant, e.g. "MoniServ:Main(P".
	 */
	public static String getPendingTag(String aplTag) {
		return getTag(aplTag) + "(" + SUFFIX_PENDING;
	}
	
	/**
	 * 渡された throwable の toString() に prefix をつけて、ログとして出力します。<br>
	 *
	 * @param tag アプリで出力する場合は getTag("アプリタグ") したものを渡す
	 * @param th ログ出力したい Throwable クラス
	 */
    public static void printThrowable(String tag, Throwable th) {
		// A null tag or throwable makes this a no-op, and output goes at info level with the "E)"
		// prefix.
		if (tag != null && th != null) {
			String strException = th.toString();
			if (strException != null) {
				Log.i(tag, PREFIX_EXCEPTION + strException);
			}
		}
	}
}
