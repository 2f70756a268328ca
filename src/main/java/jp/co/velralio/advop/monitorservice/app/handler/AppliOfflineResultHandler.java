/*
 * Notifies apps by broadcast that an offline or online change has finished; no reply is expected
 * and nothing is forwarded. startBroadCastTask casts its argument to AppliOfflineResult, so any
 * other type fails with ClassCastException. createIntent then copies the mode ordinal, the raw
 * mode detail and the raw app kind into the Intent. onReceive only logs those three extras,
 * showing -1 for any that is missing. Unlike the ask handler, there is no ID, pending list or
 * timeout.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.cats.resources.command.AppliOfflineResult;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * <p>機能概要説明:アプリにアプリオフライン/オンラインが完了したことを通知するハンドラークラスです。</p><br>
 *
 * <table border=1 cellspacing=0 cellpadding=5>
 * <tbody>
 * <tr bgcolor="lightgreen">
 * <th nowrap>処理概要:</th>
 * <td>アプリにアプリオフライン/オンラインが完了したことを通知する</td>
 * </tr>
 * <tr>
 * <th nowrap>詳細説明:</th>
 * <td>アプリ側にブロードキャストを送信する<br>
 * Intentに、<code>INTENT_EXTRA_KEY_MODE</code>、<code>INTENT_EXTRA_KEY_MODE_DETAIL</code>、
 * <code>INTENT_EXTRA_KEY_APPLI_KIND</code>(Integer)を保存します。</td>
 * </tr>
 * <tr>
 * <th nowrap>受信クラス:</th>
 * <td>AbstractAppReceiver(抽象クラス)を継承したクラス</td>
 * </tr>
 * <tr> <!-- 受け取る情報 -->
 * <th nowrap>受け取る情報:</th>
 * <td>特に無し</td>
 * </tr>
 * <tr>
 * <th nowrap>リトライ:</th>
 * <td>無し</td>
 * </tr>
 * <tr>
 * <th nowrap>タイムアウト:</th>
 * <td>無し</td>
 * </tr>
 * <tr>
 * <th nowrap>特記事項:</th>
 * <td>無し</td>
 * </tr>
 * </tbody>
 * </table>
 *
 */
public class AppliOfflineResultHandler
	extends AbstractAppReceiver {

	// ------------
	// コンストラクタ
	// ------------
	public AppliOfflineResultHandler( Handler handler ) {
		// The base class rejects a null Handler, even though this class schedules nothing on it.
		super( handler );
	}

	// --------
	// TAG定義
	// --------
	private static final String LOCAL_TAG = "AppliOfflineResultHandler";
	private static final String TAG = MonitorUtils.getTag( LOCAL_TAG );
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag( LOCAL_TAG );

	// --------------------------------
	// intentアクションの定義
	// --------------------------------
	public static final String INTENT_ACTION_APPLI_OFFLINE_RESULT =
		"jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";

	// Intent情報
	public static final String INTENT_EXTRA_KEY_MODE = "MODE";
	/**
	 * Same ordinals and key strings as the ask handler, so an app can decode both broadcasts the
	 * same way.
	 */
	public static final int INTENT_VALUE_APPLI_ONLINE = AppliOfflineMode.AdvopAppliOfflineMode.ONLINE.ordinal();
	public static final int INTENT_VALUE_APPLI_OFFLINE = AppliOfflineMode.AdvopAppliOfflineMode.OFFLINE.ordinal();
	public static final int INTENT_VALUE_APPLI_COND_OFFLINE = AppliOfflineMode.AdvopAppliOfflineMode.COND_OFFLINE
		.ordinal();
	public static final int INTENT_VALUE_APPLI_REBOOT_OFFLINE = AppliOfflineMode.AdvopAppliOfflineMode.REBOOT_OFFLINE
		.ordinal();

	public static final String INTENT_EXTRA_KEY_MODE_DETAIL = "MODE_DETAIL";
	public static final String INTENT_EXTRA_KEY_APPLI_KIND = "APPLI_KIND";

	// --------------------------------
	// intentデータ送信処理
	// --------------------------------
	// 実際にブロードキャストを送信する前の処理
	@Override
	public Intent startBroadCastTask( Object aryObject ) {
		// アプリにアプリオフライン/オンラインが完了したことを通知するためのイベントを取得
		AppliOfflineResult appliOfflineResult = (AppliOfflineResult) aryObject;

		// アプリにアプリオフライン/オンラインが完了したことを通知するためのIntentを作成
		Intent intent = createIntent( appliOfflineResult );
		// The Intent is returned unsent; the caller broadcasts it.
		return intent;
	}

	// アプリにアプリオフライン/オンラインが完了したことを通知するためのIntentを作成(内容をIntentに書き込み)
	Intent createIntent( AppliOfflineResult appliOfflineResult ) {
		// Intent用の値を作成
		int mode = appliOfflineResult.getMode().getAdvopAppliOfflineMode().ordinal();
		// Mode detail and app kind are passed through raw, while the mode is reduced to its enum
		// ordinal, so apps read MODE against the INTENT_VALUE_APPLI_* constants above.
		int modeDetail = appliOfflineResult.getModeRaw();
		int appliKind = appliOfflineResult.getAppliKindRaw();

		// アプリにアプリオフライン/オンラインが完了したことを通知するためのIntentを作成
		Intent intent = new Intent( INTENT_ACTION_APPLI_OFFLINE_RESULT );
		// No ID extra is added, since no reply is matched to this notification.
		intent.putExtra( INTENT_EXTRA_KEY_MODE, mode );
		intent.putExtra( INTENT_EXTRA_KEY_MODE_DETAIL, modeDetail );
		intent.putExtra( INTENT_EXTRA_KEY_APPLI_KIND, appliKind );
		return intent;
	}

	// --------------------------------
	// アプリケーションから応答が来たときの処理
	// --------------------------------
	@Override
	public void onReceive( Context context, Intent intent ) {
		// ログを出力
		Log.i(
			TAG_RECEIVER,
			"End Notify AppliOfflineResult : mode[" + intent.getIntExtra( INTENT_EXTRA_KEY_MODE, -1 )
				+ "]"
				+ "modeDetail[" + intent.getIntExtra( INTENT_EXTRA_KEY_MODE_DETAIL, -1 ) + "]"
				+ ", appliKind[" + intent.getIntExtra( INTENT_EXTRA_KEY_APPLI_KIND, -1 ) + "]" );
	}
}
