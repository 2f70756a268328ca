/*
 * Wraps at most one java.util.Timer: start and reset cancel any existing Timer before scheduling a
 * task with a delay and period in seconds, and stop cancels it. The last valid delay and period
 * are kept so that reset can reuse them. Invalid values leave no Timer running.
 */
package jp.co.velralio.advop.monitorservice.tools;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  単独のTimerを行うクラスです
 */
public class SingleTimer {

	private static final String TAG_LOCAL = ":SingleTimer";
    private String TAG = TAG_LOCAL;

    private Timer mTimer;
    private int mDelaySec;
    private int mPeriodSec;

	public SingleTimer(String tag) {
		TAG = tag+TAG_LOCAL;
	}

	/**
	 *  スケジュールの開始
	 *  既にTimerが存在する場合は削除して作成しなおします
	 *
	 *  @param timerTask スケジュールで実行するTimerTask
	 *  @param delaySec 遅延開始時間を秒で指定(0でも可)
	 *  @param periodSec 定期的に実行する間隔を秒で指定(1以上の自然数)
	 */
	public void start(TimerTask timerTask,int delaySec,int periodSec) {
		Log.i(TAG,"Start Timer : delay["+delaySec + "sec], period["+periodSec + "sec]");
		deleteTimer();
		createTimer(timerTask,delaySec,periodSec);
	}
	/**
	 *  スケジュールの停止
	 */
	public void stop() {
		// スケジュールが無い場合、loggingしてreturn
		if(mTimer == null){
			Log.i(TAG, "Stop Timer : ignore");
			return;
		}
		Log.i(TAG,"Stop Timer");
		deleteTimer();
	}
	/**
	 *  スケジュールを指定のtimerTaskでstart時に作成したものと同じパラメータの値でリセット
	 *
	 *  @param timerTask スケジュールで実行するTimerTask
	 */
	public void reset(TimerTask timerTask) {
		// Before any successful start both saved values are 0, so the period check fails and no
		// Timer is created.
		Log.i(TAG,"Reset Timer : delay["+mDelaySec + "sec], period["+mPeriodSec + "sec]");
		deleteTimer();
		createTimer(timerTask,mDelaySec,mPeriodSec);
		return;
	}

	/**
	 *  Timerを作成します
	 *
	 *  @param timerTask スケジュールで実行するTimerTask
	 *  @param delaySec 遅延開始時間を秒で指定(0でも可)
	 *  @param periodSec 定期的に実行する間隔を秒で指定(1以上の自然数)
	 */
	private void createTimer(TimerTask timerTask,int delaySec,int periodSec) {

		// パラメータが不正な場合、Timerを作成しない
		if(0 > delaySec || 1 > periodSec){
			Log.e(TAG,"Cant create Timer : Param is illegal delay["+delaySec + "], period["+periodSec + "]");
			return;
		}

		mDelaySec = delaySec;
		mPeriodSec = periodSec;

		mTimer = new Timer();
        // Seconds become milliseconds here, e.g. delay 2 and period 5 give 2000 and 5000; a
        // TimerTask can be scheduled only once, so each start or reset needs a new task instance.
        mTimer.schedule(timerTask, mDelaySec*1000,mPeriodSec*1000);
	}

	/**
	 *  Timerを削除します
	 */
	private void deleteTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
