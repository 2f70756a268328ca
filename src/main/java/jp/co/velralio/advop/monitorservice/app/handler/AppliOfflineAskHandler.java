/*
 * Asks apps by broadcast whether they may switch offline or online, ties each reply to its request
 * by ID, and answers for the apps itself when no reply comes within 2000 ms. startBroadCastTask
 * wraps the AppliOfflineAsk in a WaitForReceive, adds it to a shared pending list and posts a
 * delayed timeout check on the Handler, then returns the Intent for the caller to send. onReceive
 * finds the pending entry by the reply's ID, marks it received and sends the AppliOfflineServer an
 * answer that is OK unless the result extras name a refusing app. The timeout task always removes
 * the entry, and it sends an OK answer only when no reply marked the entry first.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAsk;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;
import jp.co.velralio.advop.monitorservice.network.AppliOfflineServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * <p>機能概要説明:アプリにアプリオフライン/オンラインを指示するハンドラークラスです。</p><br>
 *
 * <table border=1 cellspacing=0 cellpadding=5>
 * <tbody>
 * <tr bgcolor="lightgreen">
 * <th nowrap>処理概要:</th>
 * <td>アプリにアプリオフライン/オンラインを指示する</td>
 * </tr>
 * <tr>
 * <th nowrap>詳細説明:</th>
 * <td>アプリ側にブロードキャストを送信する<br>
 * Intentに、AppliOfflineAskHandler<code>INTENT_EXTRA_KEY_ID</code>(Integer)を保存します。</td>
 * </tr>
 * <tr>
 * <th nowrap>受信クラス:</th>
 * <td>AbstractAppReceiver(抽象クラス)を継承したクラス</td>
 * </tr>
 * <tr>
 * <th nowrap>受け取る情報:</th>
 * <td>結果Bundleの<code>INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME</code>(String)。(セットされていない場合は
 * アプリオフラインOKとして扱う)</td>
 * </tr>
 * <tr>
 * <th nowrap>リトライ:</th>
 * <td>無し</td>
 * </tr>
 * <tr>
 * <th nowrap>タイムアウト:</th>
 * <td>有り(タイムアウトした場合はアプリオフラインOKとして扱う)</td>
 * </tr>
 * <tr>
 * <th nowrap>特記事項:</th>
 * <td>無し</td>
 * </tr>
 * </tbody>
 * </table>
 *
 */

public class AppliOfflineAskHandler
	extends AbstractAppReceiver {

	// ------------
	// コンストラクタ
	// ------------
	public AppliOfflineAskHandler( AppliOfflineServer applicationRepresent, Handler handler ) {
		// The base constructor first rejects a null Handler, which the timeout timer needs.
		super( handler );

		if ( applicationRepresent == null ) {
			throw new NullPointerException( "On PowerModeAskHandler" );
		}

		mApplicationRepresent = applicationRepresent;
	}

	// アプリケーションからの応答情報を受け取るサーバ(アプリケーションリプレゼント)
	private AppliOfflineServer mApplicationRepresent;

	// ---------------
	// タグ定義
	// ---------------
	private static final String LOCAL_TAG = "AppOfflineAskHndl";
	private static final String TAG = MonitorUtils.getTag( LOCAL_TAG );
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag( LOCAL_TAG );
	private static final String TAG_HANDLER = MonitorUtils.getHandlerTag( LOCAL_TAG );

	// ---------------
	// Intentの定義
	// ---------------
	// アクション情報
	public static final String INTENT_ACTION_APPLI_OFFLINE_ASK =
		"jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK";

	// Intent情報
	public static final String INTENT_EXTRA_KEY_MODE = "MODE";
	/**
	 * Mode values are enum ordinals, so apps reading MODE depend on the declaration order of
	 * AdvopAppliOfflineMode.
	 */
	public static final int INTENT_VALUE_APPLI_ONLINE = AppliOfflineMode.AdvopAppliOfflineMode.ONLINE.ordinal();
	public static final int INTENT_VALUE_APPLI_OFFLINE = AppliOfflineMode.AdvopAppliOfflineMode.OFFLINE.ordinal();
	public static final int INTENT_VALUE_APPLI_COND_OFFLINE = AppliOfflineMode.AdvopAppliOfflineMode.COND_OFFLINE
		.ordinal();
	public static final int INTENT_VALUE_APPLI_REBOOT_OFFLINE = AppliOfflineMode.AdvopAppliOfflineMode.REBOOT_OFFLINE
		.ordinal();

	public static final String INTENT_EXTRA_KEY_MODE_DETAIL = "MODE_DETAIL";
	public static final String INTENT_EXTRA_KEY_APPLI_KIND = "APPLI_KIND";

	// Bundle情報
	public static final String INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";

	// 応答のタイムアウト時間(ミリ秒)
	private static final int TIME_OUT_MSEC = 2000;

	// タイムアウト対象のイベントのリストを作成
	private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();

	// --------------------------
	// タイムアウト待ちリストの要素
	// --------------------------
	private static class WaitForReceive {

		/**
		 * Links one pending request to a flag that onReceive sets and the timeout task reads.
		 * equals is not overridden, so the removal loop matches this exact instance.
		 */
		WaitForReceive(AppliOfflineAsk appliOfflineAsk) {
			this.mAppliOfflineAsk = appliOfflineAsk;
			received = false;
		}

		public AppliOfflineAsk getAppliOfflineAsk() {
			return mAppliOfflineAsk;
		}

		public boolean isReceived() {
			return received;
		}

		/**
		 * Marks that an app reply arrived, which stops the timeout from sending its default
		 * answer.
		 */
		public void receive() {
			received = true;
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append( "WaitForReceive[" );
			builder.append( "mAppliOfflineAks=" ).append( mAppliOfflineAsk ).append( ", " );
			builder.append( "received=" ).append( received );
			builder.append( "]" );
			return builder.toString();
		}

		private AppliOfflineAsk mAppliOfflineAsk;
		private boolean received;
	}

	// --------------------------------
	// アプリにアプリオフライン/オンライン
	// を指示するためのイベントを受け取った際の処理
	// --------------------------------
	@Override
	public Intent startBroadCastTask( Object aryObject ) {

		// イベント取得
		AppliOfflineAsk appliOfflineAsk = (AppliOfflineAsk) aryObject;

		// タイムアウト待ちリストに追加する対象を作成
		WaitForReceive waitForReceive = createWaitForReceive( appliOfflineAsk );

		// アプリにアプリオフライン/オンラインを指示するためのIntentを作成
		Intent intent = createIntent( waitForReceive );

		// タイムアウトチェックタイマーをスタート
		startTimeOutTask( waitForReceive );
		// The timer starts before the caller sends this Intent, so the 2000 ms window covers both
		// the sending and every reply.
		return intent;
	}

	// --------------------------------------------------------------
	// タイムアウト待ちリスト作成のためにWaitForReceiveクラスのインスタンスを作成
	// --------------------------------------------------------------
	private WaitForReceive createWaitForReceive( AppliOfflineAsk appliOfflineAsk ) {

		WaitForReceive waitForReceive = new WaitForReceive( appliOfflineAsk );
		Log.i( TAG, "Create " + waitForReceive );
		return waitForReceive;
	}

	// -------------------------------
	// アプリにアプリオフライン/オンラインを指示するためのIntentを作成
	// -------------------------------
	protected Intent createIntent( WaitForReceive waitForReceive ) {
		// Only the mode is converted to an ordinal; mode detail and app kind go out as the
		// request's raw values.
		AppliOfflineAsk appliOfflineAsk = waitForReceive.getAppliOfflineAsk();
		int id = appliOfflineAsk.getId();
		int mode = appliOfflineAsk.getMode().getAdvopAppliOfflineMode().ordinal();
		int modeDetail = appliOfflineAsk.getModeRaw();
		int appliKind = appliOfflineAsk.getAppliKindRaw();

		// Broadcast intentを受け取れる全ての人に対して、
		// アプリオフライン/オンラインして良いか問い合わせ
		Intent intent = new Intent( INTENT_ACTION_APPLI_OFFLINE_ASK );
		// The reply must echo this ID, since it is the only link back to the pending entry. Lookup
		// takes the first match, so requests pending at the same time need distinct IDs.
		intent.putExtra( INTENT_EXTRA_KEY_ID, id );
		intent.putExtra( INTENT_EXTRA_KEY_MODE, mode );
		intent.putExtra( INTENT_EXTRA_KEY_MODE_DETAIL, modeDetail );
		intent.putExtra( INTENT_EXTRA_KEY_APPLI_KIND, appliKind );
		Log.i( TAG, "Send Extra : id[" + id + "], mode[" + mode + "]" +
			", modeDetail[" + modeDetail + "], appliKind[" + appliKind + "]" );
		return intent;
	}

	// ------------------------------
	// タイムアウトチェックタイマーをスタート
	// ------------------------------
	private void startTimeOutTask( final WaitForReceive waitForReceive ) {

		// タイムアウト待ちリストに登録する
		synchronized ( waitForReceiveList ) {
			// The add here, the removal in the timeout task and the lookup in
			// getExtraWaitForReceive all lock this same list.
			waitForReceiveList.add( waitForReceive );
		}

		try {
			// Example: a request posted at t=0 with no usable reply gets an OK answer at about
			// t=2000 ms, and then its entry is dropped.
			mHandler.postDelayed( new Runnable() {

				@Override
				public void run() {
					if ( !waitForReceive.isReceived() ) {

						// タイムアウトした場合の処理を行う
						AppliOfflineAsk appliOfflineAsk = waitForReceive.getAppliOfflineAsk();
						Log.w( TAG_HANDLER, "Time out" );
						Log.w( TAG_HANDLER, "    AppliOfflineAsk     [" + appliOfflineAsk + "]" );

						// 応答内容を作成
						AppliOfflineAns appliOfflineAns = new AppliOfflineAns( appliOfflineAsk );
						// A timeout is treated as consent, matching a reply that names no refusing
						// app.
						appliOfflineAns.setAnsRaw( AdvopBoolean.TRUE );

						// 応答をサーバに通知
						mApplicationRepresent.recvAppliOfflineAns( appliOfflineAns );
					}

					// タイムアウトチェックしたリストから削除する
					synchronized ( waitForReceiveList ) {
						// The entry is removed whether or not a reply came, so a reply arriving
						// after this point finds nothing and is ignored.
						Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
						while ( itr.hasNext() ) {
							WaitForReceive e = itr.next();
							if ( e.equals( waitForReceive ) ) {
								itr.remove();
								break;
							}
						}
					}
				}
			}, TIME_OUT_MSEC );

		}
		catch ( IllegalArgumentException e ) {
			e.printStackTrace();
		}

	}

	// ----------------------------
	// アプリケーションからの応答を受け取った際の処理
	// ----------------------------
	@Override
	public void onReceive( Context context, Intent intent ) {

		// 受信したIDからリスト内のイベントを取得する
		int receivedId = getReceivedId( intent );
		// getReceivedId throws IllegalStateException if the reply has no ID extra.
		WaitForReceive waitForReceive = getExtraWaitForReceive( receivedId );

		// リスト内にこのIDのイベントがある場合のみ処理を行う
		if ( waitForReceive == null ) {
			// Maybe timeout so do nothing.
			return;
		}
		else {

			// アプリからどのような返事が来ているかを格納
			Bundle bundle = getResultExtras( false );

			// Bundleが正しくセットされていない場合は異常系
			if ( bundle == null ) {

				// IntentにExtraのキー設定ミス
				Log.e( TAG_RECEIVER, "Extra is not set" );
				// getResultExtras(false) returns null when no receiver created result extras, and
				// that case is left to the timeout.
				return;
			}

			// リストのイベントを受信済みにする
			waitForReceive.receive();

			// An app that refuses writes its name into the result extras; a null name means no app
			// refused.
			String ngAppliName = getExtraNgAppliName( bundle );
			boolean isAppliOfflineOk = ( ngAppliName == null );

			// ログを出力
			if ( isAppliOfflineOk ) {
				Log.i( TAG_RECEIVER, "ID=" + receivedId + ", Appli offline OK" );
			}
			else {
				Log.i( TAG_RECEIVER, "ID=" + receivedId + ", Appli offline NG by [" + ngAppliName
					+ "]" );
			}

			// 結果を返すために応答内容を作成
			AppliOfflineAsk appliOfflineAsk = waitForReceive.getAppliOfflineAsk();

			AppliOfflineAns appliOfflineAns = new AppliOfflineAns( appliOfflineAsk );

			// TRUE only when no app name came back, otherwise FALSE. The entry stays listed until
			// the timeout task runs, so another reply with the same ID inside the window is
			// answered again.
			appliOfflineAns.setAnsRaw( ( isAppliOfflineOk ) ? AdvopBoolean.TRUE : AdvopBoolean.FALSE );

			// 応答をサーバに通知
			mApplicationRepresent.recvAppliOfflineAns( appliOfflineAns );
		}
	}

	/**
	 * Scans the pending list for the first entry whose request ID matches. null means the timeout
	 * already removed the entry or the ID was never sent.
	 */
	private WaitForReceive getExtraWaitForReceive( int receivedId ) {
		WaitForReceive waitForReceive = null;
		synchronized ( waitForReceiveList ) {
			Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
			while ( itr.hasNext() ) {
				WaitForReceive ele = itr.next();
				if ( ele.getAppliOfflineAsk().getId() == receivedId ) {
					waitForReceive = ele;
					break;
				}
			}

			// タイムアウトした場合もあるので、nullでもOK
			if ( waitForReceive == null ) {
				Log.w( TAG_RECEIVER, "Received id is time out: id[" + receivedId + "]" );
			}
			return waitForReceive;
		}
	}

	private String getExtraNgAppliName( Bundle b ) {
		// getString returns null when the key is absent, which the caller reads as offline OK.
		String ngAppliName = b.getString( INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME );
		return ngAppliName;
	}

}
