/*
 * Each expiry logs on the Timer thread and posts the subclass's Runnable to the given Handler, so
 * the work runs on that Handler's thread.
 */
package jp.co.velralio.advop.monitorservice.tools;

import android.os.Handler;
import android.util.Log;

import java.util.TimerTask;

/**
 *  Handlerを設定できるTimerTaskです
 */
public abstract class HandlerTimerTask extends TimerTask {

	private static final String TAG_LOCAL = ":HandlerTimerTask";
    private String TAG = TAG_LOCAL;
	private Handler mHandler;

	/**
	 *  コンストラクタ
	 *
	 *  @param tag 呼び出し元のTAG(MonitorUtils.getTag(...)を想定)
	 *  @param handler 呼び出し元で保持しているHandler
	 */
	public HandlerTimerTask(String tag, Handler handler) {
		TAG = tag+TAG_LOCAL;
		mHandler = handler;
	}

	@Override
	public void run() {
		Log.i(TAG, "Time up");
		// createRunnable is called again on every tick, so each post gets whatever Runnable it
		// returns at that moment.
		mHandler.post(createRunnable());
	}

	/**
	 *  Handlerのpostを行うRunnableを返却してください
	 *
	 *  @return Handlerのpostで使用するRunnable
	 */
	public abstract Runnable createRunnable();
}
