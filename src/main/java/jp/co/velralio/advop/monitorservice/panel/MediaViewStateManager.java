/*
 * Tracks the panel's media button state for two slots, SD at index 0 and USB at index 1, and
 * broadcasts that state as an intent each time it changes. Mount-state, validity and vold
 * notifications update each slot's MediaViewState, then updateMediaButton rebuilds the lit and
 * blinking name lists from every slot. An unmount runs as a loop: notifyUnmountPressed sends an
 * ask through ApplicationManager, recvMediaUnmountAns either requests the unmount or re-asks after
 * a delay on mHandler, and after 120 tries it unmounts anyway. A per-slot id, raised on each
 * UNMOUNTED, lets stale asks and answers be dropped.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAsk;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * MediaViewのイベント/操作などを管理.
 */
public class MediaViewStateManager {
	/**
	 * ログ出力用のタグ.
	 */
	private static final String TAG = MonitorUtils.getTag("MdUMnt");

	/**
	 * 自身のパッケージ名.
	 */
	public static final String PACKAGE_NAME = "jp.co.velralio.advop.monitorservice";

	/**
	 * SDメディアの配列の添え字を表す.
	 */
	private static final int SD = 0;
	/**
	 * USBメディアの配列の添え字を表す.
	 */
	private static final int USB = 1;
	/**
	 * メディアの数を表す.
	 */
	private static final int MEDIAS = 2;
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent action.
	 */
	private static final String INTENT_ACTION_SHOW_MEDIA_BUTTON = "jp.co.velralio.advop.banner.SHOW_MEDIA_BUTTON";
	/**
	 * PACKAGE_NAMEを表す、intent パラメータのキー.
	 */
	private static final String INTENT_EXTRA_KEY_PACKAGE_NAME = "package_name";
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent パラメータのキー.
	 */
	private static final String INTENT_EXTRA_KEY_SHOW_TYPE = "state";
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent パラメータの値.
	 */
	private static final String INTENT_EXTRA_VALUE_SD = "sd";
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent パラメータの値.
	 */
	private static final String INTENT_EXTRA_VALUE_USB = "usb";
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent パラメータの値.
	 */
	private static final String INTENT_EXTRA_VALUE_MOUNT = "mount";
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent パラメータの値.
	 */
	private static final String INTENT_EXTRA_VALUE_REMOVE = "remove";
	/**
	 * ポケット側にメディアのマウントの状態を変更させるための intent パラメータのキー.
	 */
	private static final String INTENT_EXTRA_KEY_MEDIA_LIST = "media_list";
	/**
	 * ポケット側にマウントされているメディアの点滅を開始/終了させるための intent パラメータのキー.
	 */
	private static final String INTENT_EXTRA_KEY_BLINK_MEDIA_LIST = "blink_media_list";

	/**
	 * マウントされたメディアを表示するバナーの状態を列挙する.
	 *
	 */
	private enum BannerState {
		/**
		 * 消灯.
		 */
		OFF,
		/**
		 * 点滅.
		 */
		BLINK,
		/**
		 * 点灯.
		 */
		ON,
	};

	/**
	 * アンマウント確認要求の最大リトライ回数。
	 */
	private static final int UNMOUNT_ASK_RETRY_MAX = 120;
	/**
	 * アンマウント確認要求をリトライするまでの待ち時間(ms)。
	 */
	private static final int UNMOUNT_ASK_RETRY_DELAY = 1500;

	/**
	 * アプリケーションマネージャに送るためのインスタンス.
	 */
	private final ApplicationManager mApplicationManager;
	/**
	 * パネルファサードを保持.
	 */
	private final PanelFacade mPanelFacade;
	/**
	 * メディアに関するダイアログを管理するためのインスタンス.
	 */
	private final MediaUnmountDialogManager mDialogManager;
	/**
	 * メディア1つの状態をまとめたクラスの配列.
	 */
	private MediaViewState[] mMediaViewState;
	/**
	 * ハンドラ.
	 */
	private final Handler mHandler;

	/**
	 * アンマウント出来るか問い合わせる際のカウンタ。
	 */
	private int mUnmountAskCount = 0;

	/**
	 * メディア表示を管理するインスタンスを生成する.
	 *
	 * @param panelFacade
	 *            PanelFacade
	 * @param applicationManager
	 *            ApplicationManager
	 * @param handler
	 *            HandlerThreadに接続するためのhandler
	 */
	public MediaViewStateManager(PanelFacade panelFacade, ApplicationManager applicationManager, Handler handler) {
		mPanelFacade = panelFacade;
		mApplicationManager = applicationManager;
		mHandler = handler;

		// Each slot's name is the value sent in the broadcast lists, and its path is the key that
		// getMediaViewState matches. Both slots start OFF, with the mount message armed.
		mMediaViewState = new MediaViewState[MEDIAS];
		mMediaViewState[SD] = new MediaViewState(INTENT_EXTRA_VALUE_SD,
				MediaControllerWrapper.Type.SD_CARD.getPath(),
				BannerState.OFF, true);
		mMediaViewState[USB] = new MediaViewState(INTENT_EXTRA_VALUE_USB,
				MediaControllerWrapper.Type.USB_MEMORY.getPath(),
				BannerState.OFF, true);

		mDialogManager = new MediaUnmountDialogManager(this, handler);
	}

	/**
	 * イベントHandlerThreadから「メディア」ボタンを押す操作を受ける
	 */
	public void recvPressedMediaButton() {
		// BLINK is set on ATTACHED, on UNMOUNTING and right after an unmount is pressed, so a
		// press during any of these on either slot only plays the invalid sound.
		if (mMediaViewState[SD].getBannerState() == BannerState.BLINK
				|| mMediaViewState[USB].getBannerState() == BannerState.BLINK) {
			// アニメーション中は操作不可。
			SoundGenerator.soundInvalidity();
			Log.i(TAG, "ignore MediaButton");
			return;
		}
		// ダイアログに通知
		boolean isSdUnmountable = (mMediaViewState[SD].getBannerState() == BannerState.ON);
		boolean isUsbUnmountable = (mMediaViewState[USB].getBannerState() == BannerState.ON);
		mDialogManager.recvPressedMediaButton(isSdUnmountable, isUsbUnmountable);
	}

	/**
	 * ListenerThreadからメディアの状態が変化したことを受け取る.<br>
	 * メディアの状態をローカルの状態も変更し、受け取った変化に対応したことを行う
	 *
	 * @param path
	 *            対象メディアのパス
	 * @param state
	 *            メディアの状態
	 */
	public void notifyMediaMountStateChanged(String path, PanelFacade.MediaMountState state) {
		MediaViewState mediaState = getMediaViewState(path);
		// An unknown path returns before all three switches, so nothing is updated, broadcast or
		// passed to the dialog.
		if (mediaState == null) {
			Log.w(TAG, "unknown media");
			return;
		}
		switch (state) {
		case UNMOUNTED:
			// Mediaを消す
			mediaState.incrementId();
			mediaState.setBannerState(BannerState.OFF);
			mediaState.setIsShowingMessage(true);
			updateMediaButton();
			break;
		// Mounting and changing states leave the banner as it is and send no broadcast.
		case MOUNTING_CHEETAH:
		case MOUNTING_GW:
			break;
		case MOUNTED_CHEETAH:
		case NG_MOUNTED_CHEETAH:
		case MOUNTED_GW:
			// Mediaを表示にする
			mediaState.setBannerState(BannerState.ON);
			updateMediaButton();
			break;
		case UNMOUNTING_CHEETAH:
		case UNMOUNTING_GW:
			// Mediaをそのまま表示にして、点滅にする
			mediaState.setBannerState(BannerState.BLINK);
			updateMediaButton();
			break;
		case CHANGING_CHEETAH:
		case CHANGING_GW:
			break;
		case ATTACHED:
			// Mediaを点滅表示にする
			mediaState.setBannerState(BannerState.BLINK);
			updateMediaButton();
			break;
		default:
			Log.e(TAG, "illegal media state");
			break;
		}

		// マウント/アンマウント要求の状態を、ローカルの状態にも反映する
		if (mediaState.isWaitingUnmount()) {
			switch (state) {
			case MOUNTED_CHEETAH:
			case MOUNTED_GW:
			case NG_MOUNTED_CHEETAH:
				{
					// アンマウント「待ち」の場合、マウント完了状態になれば、
					// 処理要求をだして、アンマウント要求のステータスを元に戻す.
					requestUnmounting(mediaState.getPath());
					mediaState.setIsWaitingUnmount(false);
					break;
				}
			case UNMOUNTED:
				{
					mediaState.setIsWaitingUnmount(false);
					break;
				}
			default:
			    // マウント状態はそのまま
		    	break;
			}
		}

		// ダイアログに通知
		switch (state) {
		case MOUNTED_CHEETAH:
		case MOUNTED_GW:
		case NG_MOUNTED_CHEETAH:
			mDialogManager.notifyMounted(getSelectedMedia(path));
			break;
		case UNMOUNTED:
			mDialogManager.notifyUnmounted(getSelectedMedia(path));
			break;
		default:
			// ダイアログには通知しない
			break;
		}
	}

	/**
	 * メディア削除ダイアログ、「選択されたメディアの処理を行う」が押されたのを{@link MediaViewStateManager}に通知.
	 *
	 * @param media
	 *            選択されたメディア
	 */
	public void notifyUnmountPressed(MediaUnmountDialogManager.DialogMedia media) {
		MediaControllerWrapper.Type type;
		// NONE or any other value logs and returns without asking or changing the banner.
		switch (media) {
		case SD:
			type = MediaControllerWrapper.Type.SD_CARD;
			break;
		case USB:
			type = MediaControllerWrapper.Type.USB_MEMORY;
			break;
		default:
			Log.e(TAG, "illegal media pressed " + media);
			return;
		}

		// One counter is shared by both slots and is reset here, so each new unmount flow gets the
		// full 120 tries.
		mUnmountAskCount = 0;
		// The id is captured at press time. If the media is unmounted before an answer arrives,
		// the id changes and the retry loop stops at the id check.
		int index = getMediaViewState(type.getPath()).getId();

		// 取り出し処理前にポケットへ確認形の処理を取る。
		sendMediaUnmountAsk(type, index);

		// 取り出しボタン押下時点でボタン点滅
		getMediaViewState(type.getPath()).setBannerState(BannerState.BLINK);
		updateMediaButton();
	}

	/**
	 * アンマウントの確認要求を行う。
	 *
	 * @param type アンマウントの対象
	 * @param id メディアのid番号
	 */
	private void sendMediaUnmountAsk(MediaControllerWrapper.Type type, int id) {
		// The count rises before the checks, so the first call from notifyUnmountPressed is try 1.
		// The 121st call comes after 120 negative answers, at least 120 × 1500 ms = 180 s, and
		// unmounts without asking.
		mUnmountAskCount++;

		// The type's path is one of the two slot paths set in the constructor, so the lookup finds
		// a slot here.
		if (getMediaViewState(type.getPath()).getId() != id) {
			Log.i(TAG, "media is already removed.");
			return;
		}
		if (mUnmountAskCount > UNMOUNT_ASK_RETRY_MAX) {
			Log.i(TAG, "sendMediaUnmountAsk giveup");
			// 回数を使い切ったのでそのまま取り出しを行う
			requestUnmounting(type.getPath());
			return;
		}

		Log.i(TAG, "sendMediaUnmountAsk TRY:" + mUnmountAskCount);
		// 確認要求の送り先 (0: CHEETAH側, 1: GW側)
		int status;
		// CHANGING_GW maps to 0 and CHANGING_CHEETAH to 1, the opposite of their suffixes. Any
		// other state sends no ask and schedules no retry.
		switch (mPanelFacade.getMountState(type)) {
		case MOUNTING_CHEETAH:
		case MOUNTED_CHEETAH:
		case CHANGING_GW:
		case NG_MOUNTED_CHEETAH:
			status = 0;
			break;
		case MOUNTING_GW:
		case MOUNTED_GW:
		case CHANGING_CHEETAH:
			status = 1;
			break;
		default:
			Log.e(TAG, "illegal state:" + mPanelFacade.getMountState(type));
			return;
		}

		// 取り出し処理前にポケットへ確認形の処理を取る。
		EventMediaUnmountAsk ev = new EventMediaUnmountAsk(type, status, id);
		// The answer is expected back through recvMediaUnmountAns carrying the same type and id.
		mApplicationManager.recvMediaUnmountAsk(ev);
	}

	/**
	 * ポケットからメディアのアンマウントの確認要求に対する回答を受け取る。
	 *
	 * @param ev メディアアンマウントの回答
	 */
	public void recvMediaUnmountAns( final EventMediaUnmountAns ev ) {
		String path = ev.getType().getPath();
		// An answer whose id no longer matches the slot is ignored, so a replaced or removed
		// medium is never unmounted by an old answer.
		if (getMediaViewState(path).getId() != ev.getId()) {
			Log.i(TAG, "media is already removed.");
			return;
		}

		boolean result = ev.getAns();
		if (result) {
			requestUnmounting(path);
		} else {
			// A refusal re-enters sendMediaUnmountAsk on mHandler after 1500 ms with the same type
			// and id, which counts another try and re-checks the id.
			mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							sendMediaUnmountAsk( ev.getType(), ev.getId() );
						}
					}, UNMOUNT_ASK_RETRY_DELAY );
		}
	}

	/**
	 * メディアのアンマウント処理を行う.
	 *
	 * @param path
	 *            メディアのパス
	 */
	public void requestUnmounting(String path) {
		// UNMOUNTINGに移行できなかったときは
		// アンマウント「待ち」ステータスに変更し、状態が変化した時にする
		boolean result = mPanelFacade.requestMediaUnmounting(path);
		// Precondition: the path must match a slot, because a refused request dereferences the
		// lookup without a null check. The pending request is retried in
		// notifyMediaMountStateChanged once a mounted state arrives.
		if (!result) {
			getMediaViewState(path).setIsWaitingUnmount(true);
		}
	}

	/**
	 * 「配置されていたメディアが正しい手順なく取り外された」ことを{@link MediaViewStateManager}に通知.<br>
	 * ダイアログ管理に通知する
	 *
	 * @param path
	 *            対象のパス
	 */
	public void notifyBadRemoval(String path) {
		Log.i(TAG, "notifyBadRemoval:" + path);
		// An unrecognised path reaches the dialog as NONE.
		mDialogManager.notifyBadRemoval(getSelectedMedia(path));
	}

	/**
	 * 「アンマウント状態のメディアが取り外された」ことを{@link MediaViewStateManager}に通知.<br>
	 * ダイアログ管理に通知する
	 *
	 * @param path
	 *            対象のパス
	 */
	public void notifyRemovedOnUnmounted(String path) {
		Log.i(TAG, "notifyRemovedOnUnmounted:" + path);
		mDialogManager.notifyRemoved(getSelectedMedia(path));
	}

	/**
	 * vold(メディアデバイスを管理)の状態を{@link MediaViewStateManager}に通知.<br>
	 * ボタン表示を更新し、アイドルでない場合はダイアログ管理に通知する
	 *
	 * @param state
	 *            voldがアイドル状態か否か
	 */
	public void notifyVoldState(boolean state) {
		Log.i(TAG, "notifyVoldState:" + state);
		// updateMediaButton reads the vold state itself and broadcasts "remove" with no lists when
		// vold is not idle.
		updateMediaButton();
		if (!state) {
			mDialogManager.notifyVoldStateIllegal();
		}
	}

	/**
	 * メディアカードスロットのCardイベントの発生を{@link MediaViewStateManager}
	 * に通知する.<br>
	 * ダイアログを表示してる場合は閉じる.
	 */
	public void notifyCerStateChanged() {
		Log.i(TAG, "notifyCerStateChanged");
		abortDialog();
	}

	/**
	 * 表示している、ダイアログを閉じる<br>
	 * 呼び出し先に、{@link MediaUnmountDialogManager#abortDialog()}があり、
	 * ダイアログが表示中かの判断はこの中で行う.<br>
	 */
	public void abortDialog() {
		Log.i(TAG, "abortDialog");
		mDialogManager.abortDialog();
	}

	/**
	 * ポケットからメディアの有効/無効状態の通知を受け取る
	 *
	 * @param path
	 *            メディアのパス
	 * @param state
	 *            有効か否か
	 */
	public void notifyValidChanged(String path, boolean state) {
		// An unknown path changes no slot, but the broadcast is still sent.
		MediaViewState mediaState = getMediaViewState(path);
		if (mediaState != null) {
			mediaState.setIsValid(state);
		}
		updateMediaButton(); // 通知毎にすべての状態を更新する
	}

	/**
	 * ローカルの{@link MediaViewState}のクラスの配列から、指定されたパスと同じものを取り出す。
	 *
	 * @param path
	 *            メディアのパス
	 * @return メディアの状態を持ったインスタンス、見つからない場合は、nullを返す
	 */
	private MediaViewState getMediaViewState(String path) {
		// Linear search over the two slots. Callers other than notifyMediaMountStateChanged and
		// notifyValidChanged use the result without a null check.
		for (int index = 0; index < MEDIAS; ++index) {
			if (mMediaViewState[index].getPath().equals(path)) {
				return mMediaViewState[index];
			}
		}
		return null;
	}

	/**
	 * メディアを利用するダイアログで、選択されるメディアの種類を取得
	 *
	 * @param path
	 *            メディアのパス
	 * @return 種類、SD/USB/NONE(それ以外)のどれか
	 */
	private MediaUnmountDialogManager.DialogMedia getSelectedMedia(String path) {
		// SD path gives SD, USB path gives USB, and any other string gives NONE.
		return (MediaControllerWrapper.Type.SD_CARD.getPath().equals(path)
				? MediaUnmountDialogManager.DialogMedia.SD
				: MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(path)
						? MediaUnmountDialogManager.DialogMedia.USB
						: MediaUnmountDialogManager.DialogMedia.NONE);
	}

	/**
	 * 「ポケットに対して」メディアの状態を通知.<br>
	 * 現在の{@link #mMediaViewState}の状態から、送るパラメータを決定する.<br>
	 * イベント発生時、ボタンの状態をポケットの反映させる時に呼ばれる。
	 */
	private void updateMediaButton() {
		// This early return leaves each slot's message flag untouched, so a pending "mount"
		// message survives until vold is idle again.
		if (mPanelFacade.getVoldState() == false) {
			sendShowMediaButton(INTENT_EXTRA_VALUE_REMOVE, null, null);
			return;
		}

		// 表示されているボタン/点滅対象／表示するメッセージの種類を集計
		boolean isShowingMessage = false;
		List<String> mediaList = new ArrayList<String>();
		List<String> blinkMediaList = new ArrayList<String>();
		// 有効なメディアから、パネル画面に表示するものを抽出する。
		for (MediaViewState mediaState : mMediaViewState) {
			Log.i(TAG, "updateMediaButton " + mediaState.getName()
					+ " " + mediaState.getBannerState()
					+ " isValid:" + mediaState.isValid());
			// An invalid slot appears in neither list, even when its banner is ON or BLINK.
			if (!mediaState.isValid()) {
				continue;
			}

			// 表示／非表示の状態に応じて、パネル画面に表示する種類を選定する。
			switch (mediaState.getBannerState()) {
			case BLINK:
				blinkMediaList.add(mediaState.getName());
				break;
			case ON:
				mediaList.add(mediaState.getName());
				// The message flag is one-shot. For example, SD goes UNMOUNTED (flag set) and then
				// MOUNTED: this broadcast sends type "mount" and clears the flag, so later updates
				// send "remove".
				if (mediaState.isShowingMessage()) {
					isShowingMessage = true;
					mediaState.setIsShowingMessage(false);
				}
				break;
			default:
				break;
			}
		}

		// パネル画面に表示するボタンを集計したデータを、パネル画面に反映する
		String type =
				isShowingMessage ? INTENT_EXTRA_VALUE_MOUNT : INTENT_EXTRA_VALUE_REMOVE;
		// Empty lists are sent as null rather than empty arrays. For example, SD valid, ON and
		// flagged with USB valid and BLINK gives "mount", ["sd"], ["usb"].
		String[] mediaArray = mediaList.size() == 0 ? null :
				mediaList.toArray(new String[mediaList.size()]);
		String[] blinkMediaArray = blinkMediaList.size() == 0 ? null :
				blinkMediaList.toArray(new String[blinkMediaList.size()]);
		sendShowMediaButton(type, mediaArray, blinkMediaArray);
	}

	/**
	 * 「ポケットに対して」メディアの状態をブロードキャストで通知する.<br>
	 * 引数には、以下のような設定がなされる。
	 * <table border="1">
	 * <tr>
	 * <td>show_type</td>
	 * <td>mount, removeの2種類を通知</td>
	 * </tr>
	 * <tr>
	 * <td>mediaList</td>
	 * <td>パネル画面に表示するメディアの名前、点灯で表示</td>
	 * </tr>
	 * <tr>
	 * <td>blinkMediaList</td>
	 * <td>パネル画面に表示するメディアの名前、点滅で表示</td>
	 * </tr>
	 * </table>
	 *
	 * @param show_type
	 *            mount, removeの2種類を通知
	 * @param mediaList
	 *            パネル画面に表示するメディアの名前、点灯で表示.
	 * @param blinkMediaList
	 *            パネル画面に表示するメディアの名前、点滅で表示.
	 */
	private void sendShowMediaButton(String show_type, String[] mediaList, String[] blinkMediaList) {
		Log.i(TAG, "send SHOW_MEDIA_BUTTON: show_type[" + show_type
				+ "] mediaList[" + Arrays.toString(mediaList) + "] blinkMediaList["
				+ Arrays.toString(blinkMediaList) + "]");

		Intent intent = new Intent(INTENT_ACTION_SHOW_MEDIA_BUTTON);
		// The package name extra identifies this service as the sender to the receiver of the
		// action.
		intent.putExtra(INTENT_EXTRA_KEY_PACKAGE_NAME, PACKAGE_NAME);
		intent.putExtra(INTENT_EXTRA_KEY_SHOW_TYPE, show_type);
		intent.putExtra(INTENT_EXTRA_KEY_MEDIA_LIST, mediaList);
		intent.putExtra(INTENT_EXTRA_KEY_BLINK_MEDIA_LIST, blinkMediaList);
		ServerManagerHolder.sendMyBroadcast(intent);
	}

	/**
	 * ポケットに、ユーザー操作を行ったことを通知する
	 */
	public void sendKeyTouch() {
		// Forwarded unchanged to the application manager.
		mApplicationManager.sendKeyTouch();
	}

	/**
	 * メディア状態をクラスにまとめたもの.<br>
	 * 現在のメディアの表示状態などを保持する
	 */
	private class MediaViewState {
		/**
		 * ポケット側で使用している短縮名.<br>
		 * ポケットで自身を指し示すための名前を表す。
		 */
		private String mName;
		/**
		 * メディアのパス.
		 */
		private String mPath;
		/**
		 * 現在の状態.<br>
		 * 点滅、点灯、消灯の3種類
		 */
		private BannerState mBannerState;
		/**
		 * 表示するメッセージの種類（マウント、取り外し）.
		 */
		private boolean mIsShowingMessage;
		/**
		 * アンマウント要求を保留している状態.<br>
		 * マウント完了までまつためのもの
		 */
		private boolean mIsWaitingUnmount;
		/**
		 * メディアが有効状態か否かを表す.
		 */
		private boolean mIsValid;
		/**
		 * メディアのID (アンマウントされる毎に加算).
		 */
		private int mMediaCount;

		/**
		 * インスタンスを生成する.
		 *
		 * @param name
		 *            対象メディアの名前
		 * @param path
		 *            メディアのパス
		 * @param state
		 *            対象メディアの状態
		 * @param isShowingMessage
		 *            マウントされたメッセージを表示するか否か
		 */
		public MediaViewState(String name, String path, BannerState state, boolean isShowingMessage) {
			// Slots start not waiting, invalid and with id 0, so neither appears in a broadcast
			// until notifyValidChanged marks it valid.
			mName = name;
			mPath = path;
			setBannerState(state);
			// 状態の更新によりメッセージを表示するもの
			setIsShowingMessage(isShowingMessage);
			// 待機中フラグ
			setIsWaitingUnmount(false);
			// 有効・無効フラグ
			setIsValid(false);
			mMediaCount = 0;
		}

		/**
		 * ボタンの表示状態を返す
		 *
		 * @return ボタンの表示状態
		 */
		public BannerState getBannerState() {
			return mBannerState;
		}

		/**
		 * ボタンの表示状態を設定する
		 *
		 * @param bannerState
		 *            ボタンの表示状態
		 */
		public void setBannerState(BannerState bannerState) {
			this.mBannerState = bannerState;
		}

		/**
		 * 描画するメッセージの種類を返す
		 *
		 * @return メッセージの種類、マウント、取り外し
		 */
		public boolean isShowingMessage() {
			return mIsShowingMessage;
		}

		/**
		 * 描画するメッセージの種類（マウント、取り外し）を設定する
		 *
		 * @param isShowingMessage
		 *            メッセージの種類、マウント、取り外し
		 */
		public void setIsShowingMessage(boolean isShowingMessage) {
			this.mIsShowingMessage = isShowingMessage;
		}

		/**
		 * ポケットアプリ用のメディアの短縮名を返す
		 *
		 * @return メディアの短縮名
		 */
		public String getName() {
			return mName;
		}

		/**
		 * メディアのパスを返す
		 *
		 * @return メディアのパス
		 */
		public String getPath() {
			return mPath;
		}

		/**
		 * アンマウント待ちかを表すフラグを返す
		 *
		 * @return アンマウント待ちか否か
		 */
		public boolean isWaitingUnmount() {
			return mIsWaitingUnmount;
		}

		/**
		 * アンマウント待ちかを表すフラグを設定する
		 *
		 * @param isWaitingUnmount
		 *            アンマウント待ちか否か
		 */
		public void setIsWaitingUnmount(boolean isWaitingUnmount) {
			this.mIsWaitingUnmount = isWaitingUnmount;
		}

		/**
		 * メディアの状態を設定する
		 *
		 * @param isValid
		 *            メディアの状態(有効/無効)
		 */
		public void setIsValid(boolean isValid) {
			this.mIsValid = isValid;
		}

		/**
		 * メディアの状態を返す
		 *
		 * @return メディアの状態(有効/無効)
		 */
		public boolean isValid() {
			return mIsValid;
		}

		/**
		 * メディアのIDを返す
		 *
		 * @return メディアのID
		 */
		public int getId() {
			return mMediaCount;
		}

		/**
		 * メディアのIDを加算する
		 *
		 * @return 加算後のID
		 */
		public int incrementId() {
			// Pre-increment, so the value returned is the new id. The return value is unused here;
			// callers read the id through getId.
			return ++mMediaCount;
		}
	}
}
