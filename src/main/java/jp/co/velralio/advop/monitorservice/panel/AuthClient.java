/*
 * Declares the callbacks an auth client receives: a change in user authentication state, the ask
 * and the result of the pending-logout exchange, and a request to start logout on the panel.
 */
package jp.co.velralio.advop.monitorservice.panel;

import jp.co.velralio.advop.monitorservice.event.EventCerState;
import jp.co.velralio.advop.monitorservice.event.EventLogoutAsk;
import jp.co.velralio.advop.monitorservice.event.EventLogoutResult;
import jp.co.velralio.advop.monitorservice.event.EventNotifyLogoutStart;

public interface AuthClient {
	
	/** ユーザー認証情報変更を通知する。
	 */
	void recvCerState(EventCerState e);
	
	/** 未ログアウト処理に対する通知を受け取る。
	 */
	void recvLogoutAsk(EventLogoutAsk e);
	
	/** 未ログアウト処理に対する返答を受け取る。
	 */
	void recvLogoutResult(EventLogoutResult e);
	
	/** Panelへのログアウト開始処理依頼を受け取る。
	 */
	void recvNotifyLogoutStart(EventNotifyLogoutStart e);
}
