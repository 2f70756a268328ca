/*
 * Polls the vold mount state of USB storage and the SD card on a dedicated handler thread. It
 * reports to the display server through the main handler whenever the combined mountable status
 * flips. Per property it counts consecutive polls with the same non-idle state. Idle counts as
 * healthy, a repeated state becomes unmountable at a threshold, and a giveup state or a reported
 * media exception marks the property unmountable and may stop monitoring.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * マウント状態確認クラス
 *
 */
public class VoldStateChecker {

	private static final String TAG = MonitorUtils.getTag("VoldStateChecker");

	/** vold */
	private static final String VOLD_STATE_IDLE = "idle";
	private static final String VOLD_STATE_GIVEUP = "giveup";

	/** 専用スレッド名 */
    private static final String CHECK_HANDLER_THREAD_NAME = "VoldStateChecker";

    private final Handler mMainHandler;
    private final Handler mCheckHandler;

    /** 監視処理の識別用トークン */
    private Object mCheckToken;

    /**
	 * デバイス状態定数
	 */
	private static final String[] PROPERTIES = {
			"vold.state.udisk",
			"vold.state.extsd"
	};

	private static final int USB_PROP = 0;
	private static final int SD_PROP = 1;

	/**
	 * Per-property run counter: the count of consecutive polls that returned the same non-idle
	 * state, plus the state seen at the previous poll, which starts empty.
	 */
	private class MediaStateCount {
		private int mIllegalStateCount = 0;
		private String mLastVoldState = "";

		public int getCount(){
			return mIllegalStateCount;
		}

		public void setCount(int i){
			mIllegalStateCount = i;
		}

		public void incrementCount(){
			mIllegalStateCount++;
		}

		public String getLastState(){
			return mLastVoldState;
		}

		public void setLastState(String state){
			mLastVoldState = state;
		}
	}

	private final Map<String, MediaStateCount> mMediaStateCount;
	/**
	 * Last verdict per property. The overall flag is the AND of these, so one unmountable medium
	 * makes the whole status unmountable.
	 */
	private final Map<String, Boolean> mIsMountable;

    /**
     * VOLD異常状態として通知するまでのカウント<br>
     */
    private static final int ILLEGAL_STATE_COUNT_GIVEUP = 3;

    /**
	 * 動作状態
	 */
	private boolean mIsRunning;

	/**
	 * 停止状態
	 */
	private boolean mIsStop;

	/**
	 * 動作間隔checking
	 */
	private static final long REPEAT_DELAY = 15 * 1000;

	/**
	 * 監視開始までの待ち時間[ms]<br>
	 */
	private static final long START_DELAY = 30 * 1000;

	private final DispServer mVoldStateListener;

	private final MediaControllerWrapper mMediaControllerWrapper;

	private boolean mIsVoldMountable;

	public VoldStateChecker(Handler mainHandler, MediaControllerWrapper mcWrapper,
			DispServer vsl) {
		if(mainHandler == null || mcWrapper == null) {
			throw new RuntimeException();
		}

		mMainHandler = mainHandler;
		mMediaControllerWrapper = mcWrapper;
		mVoldStateListener = vsl;

		//監視用スレッドとハンドラの生成
		final HandlerThread checkHandlerThread = new HandlerThread(CHECK_HANDLER_THREAD_NAME);
		checkHandlerThread.start();
    	mCheckHandler = new Handler(checkHandlerThread.getLooper());

		mIsRunning = false;
		mIsStop = false;

		mMediaStateCount = new HashMap<String, MediaStateCount>();
		mIsMountable = new HashMap<String, Boolean>();
		for (String p : PROPERTIES) {
			mMediaStateCount.put(p, new MediaStateCount());
			mIsMountable.put(p, true);
		}
		mIsVoldMountable = true;
	}

	/**
	 * 監視を開始する。
	 */
    public void start() {
    	Log.i(TAG, "start");
		if(mIsStop) {
			Log.i(TAG, "Vold state is illegal.");
		} else if(mIsRunning){
			Log.i(TAG, "already started. ignore.");
		}else{
			mIsRunning = true;
			// A fresh token for each start lets pause remove exactly this chain. If start runs
			// again before the queued removal executes, the new chain has a different token and
			// survives.
			final Object token = new Object();
			mCheckToken = token;
			mCheckHandler.postAtTime(new Runnable(){
				@Override
				public void run() {
					for (String property : PROPERTIES) {
						MediaStateCount mediaCount = mMediaStateCount.get(property);
						String voldState = mMediaControllerWrapper.getVoldMountState(property);

						if(VOLD_STATE_IDLE.equals(voldState)) {
							mediaCount.setCount(0);
						} else if(VOLD_STATE_GIVEUP.equals(voldState)) {
							notifyVoldState(property, false, true);
							return;
						} else if(voldState.equals(mediaCount.getLastState())) {
							mediaCount.incrementCount();
						} else {
							mediaCount.setCount(1);
						}

						if( mediaCount.getCount() > 0 ) {
							Log.i(TAG, "Vold State Warn property[" + property + "] state[" + voldState + "] count[" + mediaCount.getCount() + "]");
						}
						mediaCount.setLastState(voldState);
						if(mediaCount.getCount() >= ILLEGAL_STATE_COUNT_GIVEUP){
							notifyVoldState(property, false, false);
						} else {
							notifyVoldState(property, true, false);
						}
					}
					// The first poll comes 30 s after start; each later poll is scheduled 15 s
					// after the previous one finishes.
					mCheckHandler.postAtTime(this, token, SystemClock.uptimeMillis() + REPEAT_DELAY);
				}
			}, token, SystemClock.uptimeMillis() + START_DELAY);
		}
	}

	/**
	 * 監視を一時停止する。
	 */
	public void pause(){
    	Log.i(TAG, "pause");
		// The removal is posted instead of done here, so it runs after any poll in progress and
		// also deletes the repost that poll makes.
		final Object token = mCheckToken;
		mCheckHandler.post(new Runnable() {
			public void run() {
				mCheckHandler.removeCallbacksAndMessages(token);
			}
		});
		mIsRunning = false;
	}

	/**
	 * 監視を停止する。
	 */
	public void stop(){
    	Log.i(TAG, "stop");
		pause();
		// Once set, mIsStop turns every later start into a no-op; nothing in this class clears it.
		mIsStop = true;
	}

	public synchronized boolean isVoldMountable() {
		return mIsVoldMountable;
	}

	/**
	 * Stores one property's verdict and recomputes the AND of all entries. For example, udisk true
	 * and extsd false give false.
	 */
	private synchronized boolean setMediaMountable(String property, boolean isMountable) {
		mIsMountable.put(property, isMountable);
		boolean isVoldMountable = true;
		for(Boolean state : mIsMountable.values()) {
			isVoldMountable &= state;
		}
		mIsVoldMountable = isVoldMountable;
		return mIsVoldMountable;
	}

	public void notifyException(String mediaPath ) {
		String property;
		if(MediaControllerWrapper.Type.SD_CARD.getPath().equals(mediaPath)) {
			property = PROPERTIES[VoldStateChecker.SD_PROP];
		} else if(MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mediaPath)) {
			property = PROPERTIES[VoldStateChecker.USB_PROP];
		} else {
			Log.w(TAG, "unknown giveup mediaPath");
			return;
		}
		notifyVoldState(property, false, true);
	}

	public void notifyVoldState(
			final String property,
			final boolean isMountable,
			final boolean isGiveUp) {
		boolean isPreviousVoldMountable = isVoldMountable();
		final boolean isVoldMountable = setMediaMountable(property, isMountable);
		// Only a flip of the overall status is reported, and the give-up stop rides on that
		// report, so a give-up arriving while already unmountable does not stop polling.
		if(isPreviousVoldMountable != isVoldMountable) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mVoldStateListener.notifyVoldState(isVoldMountable);
					if(isGiveUp){
						stop();
					}
				}
			});
		}

	}
}
