/*
 * Asks apps by broadcast whether the all-job-stop key may be operated, and forwards each answer to
 * a ResourceServer. startBroadCastTask returns a bare action Intent with no extras for the caller
 * to send. onReceive reads the boolean "result" from the broadcast's result extras and wraps it in
 * an ALL_JOB stop-key answer event. No ID, pending list or timeout is kept, so every reply
 * received is forwarded.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.event.EventJobStopKeyAcceptAns;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * <p>機能概要説明:全ジョブ停止キーの操作が出来るかアプリ側に確認するためのハンドラークラスです。</p><br>
 *
 * <table border=1 cellspacing=0 cellpadding=5>
 * <tbody>
 * <tr bgcolor="lightgreen">
 * <th nowrap>処理概要:</th>
 * <td>全ジョブ停止キーの操作が出来るかアプリ側に確認する</td>
 * </tr>
 * <tr>
 * <th nowrap>詳細説明:</th>
 * <td>アプリ側にブロードキャストを送信する</td>
 * </tr>
 * <tr>
 * <th nowrap>受信クラス:</th>
 * <td>AbstractAppReceiver(抽象クラス)を継承したクラス</td>
 * </tr>
 * <tr> <!-- 受け取る情報 -->
 * <th nowrap>受け取る情報:</th>
 * <td>結果Bundleの<code>INTENT_EXTRA_KEY_RESULT</code>(boolean)。(セットされていない場合は
 * <code>true</code>として扱う)</td>
 * </tr>
 * <tr>
 * <th nowrap>リトライ:</th>
 * <td>無し</td>
 * </tr>
 * <tr>
 * <th nowrap>タイムアウト:</th>
 * <td>無し</td>
 * </tr>
 * </tbody>
 * </table>
 *
 */

public class AllJobStopKeyAcceptAskHandler
	extends AbstractAppReceiver {

	// ------------
	// コンストラクタ
	// ------------
	public AllJobStopKeyAcceptAskHandler( ResourceServer applicationRepresent, Handler handler ) {
		// The base constructor rejects a null Handler with IllegalArgumentException before the
		// resource server is checked here.
		super( handler );
		if ( applicationRepresent == null ) {
			throw new NullPointerException( "On AllJobStopKeyAcceptAskHandler" );
		}
		mApplicationRepresent = applicationRepresent;
	}

	// アプリケーションからの応答情報を受け取るリソースサーバ(アプリケーションリプレゼント)
	private ResourceServer mApplicationRepresent;

	// ----------
	// タグ定義
	// ----------
	private static final String LOCAL_TAG = "AllJobStopKeyAcceptAskHandler";
	private static final String TAG = MonitorUtils.getTag( LOCAL_TAG );
	private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag( LOCAL_TAG );

	// ---------------
	// アクション定義
	// ---------------
	public static final String INTENT_ACTION_ALL_JOB_STOP_KEY_ACCEPT_ASK =
		"jp.co.velralio.advop.monitorservice.ALL_JOB_STOP_KEY_ACCEPT_ASK";
	public static final String INTENT_EXTRA_KEY_RESULT = "result";

	// -------------------------------------------
	// 実際にブロードキャストを送信する前の処理
	// -------------------------------------------
	@Override
	public Intent startBroadCastTask( Object aryObject ) {
		// ブロードキャストする問い合わせのIntentを作成
		Intent intent = new Intent( INTENT_ACTION_ALL_JOB_STOP_KEY_ACCEPT_ASK );
		// With no ID extra, a reply cannot be tied to a particular request.
		return intent;
	};

	// -------------------------------------------
	// アプリケーションからの応答を受け取った際の処理
	// -------------------------------------------
	@Override
	public void onReceive( Context context, Intent intent ) {
		// ------------
		// 返信情報を取得
		// ------------
		Bundle b = getResultExtras( true );
		// getResultExtras(true) creates an empty Bundle when none exists, so b is never null. A
		// missing key then yields true, meaning that apps which set nothing count as accepting.
		boolean res = b.getBoolean( INTENT_EXTRA_KEY_RESULT, true );
		Log.i( TAG_RECEIVER, "res[" + res + "]" );

		// 全ジョブ停止キーの応答イベントをリソースサーバに通知
		EventJobStopKeyAcceptAns event =
			new EventJobStopKeyAcceptAns( res, EventJobStopKeyAcceptAns.JobStopTarget.ALL_JOB );

		mApplicationRepresent.recvJobStopKeyAcceptAns( event );
	}
}
