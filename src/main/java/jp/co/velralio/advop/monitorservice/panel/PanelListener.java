package jp.co.velralio.advop.monitorservice.panel;

import jp.co.velralio.advop.monitorservice.event.EventPanelTouch;
import jp.co.velralio.advop.monitorservice.event.EventResetOriginalPanelOffTimer;
import jp.co.velralio.advop.monitorservice.event.EventUsbDeviceError;

/**
 * パネルイベント応答用のインターフェース
 */
public interface PanelListener {

	/**
	 * パネルのイベント接続通知<br>
	 * ポケットアプリから、画面をタッチしたことの通知を受け取る.
	 *
	 * @param ev
	 *            ポケットから送られてくるイベント
	 */
	void onPanelTouch(EventPanelTouch ev);

	/**
	 * パネルOFFタイマーリセット通知<br>
	 * パネルのオフタイマのリセットを行う。
	 *
	 * @param ev
	 *            タイマーリセットのイベント
	 */
	void onResetOriginalPanelOffTimer(EventResetOriginalPanelOffTimer ev);

	/**
	 * 言語変更通知<br>
	 * 言語等の変更が起き、パネルに表示している文字列を変化させる必要がある場合に受け取る.
	 */
	void onLocaleChanged();

	/**
	 * USBエラー通知.
	 *
	 * @param ev
	 *            USBデバイスエラーのイベント
	 */
	void onUsbDeviceError(final EventUsbDeviceError ev);
}
