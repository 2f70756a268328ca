/*
 * Background loop that keeps asking a LogManager to write out buffered logs, sleeping between
 * attempts and backing off exponentially after failures. The thread's own monitor guards
 * stopRequested and pauseRequested, and it is also the object the thread waits on, so requestStop
 * and requestRestart wake it with notify. On leaving the loop the thread makes one final
 * outputAllLog call.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.util.Log;

public class LogOutputThread extends Thread{

    private static final int DEFAULT_WAIT_TIME = 50;
    private final static int MAX_WAIT_TIME = 1000 * 5;

    boolean stopRequested  = false;
    /**
     * Cleared only by requestRestart. requestPause does not notify, because the flag is checked at
     * the top of each pass.
     */
    boolean pauseRequested = false;
    private int waitTime = DEFAULT_WAIT_TIME;

    private final LogManager logManager;

    public LogOutputThread(LogManager logManager) {
        this.logManager = logManager;
    }


    public void requestStop() {
        synchronized (this) {
            stopRequested = true;
            notify();
            LogTraceUtils.putInfoLog("LogOutputThread#requestStop");
        }
    }

    public void requestPause() {
        synchronized (this) {
            pauseRequested = true;
            LogTraceUtils.putInfoLog("LogOutputThread#requestPause");
        }
    }

    public void requestRestart() {
        synchronized (this) {
            pauseRequested = false;
            notify();
            LogTraceUtils.putInfoLog("LogOutputThread#requestRestart");
        }
    }


    public void run() {
        LogTraceUtils.putInfoLog("LogOutputThread#run Start");

        while (true) {
            synchronized (this) {
                // 終了命令があれば処理を抜ける
                if(stopRequested) {
                    break;
                }

                // 一時停止命令があれば処理を待機する。再開命令を受け取ったら待機を解除する。
                if(pauseRequested){
                    try {
                        // Waits until requestRestart or requestStop notifies. After waking, the
                        // thread still makes one output attempt and one timed wait before it
                        // checks the stop flag again.
                        wait();
                    } catch (InterruptedException e) {
                        LogTraceUtils.putWarnLog(Log.getStackTraceString(e));
                    }
                }
            }

            // ログ出力
            boolean result = logManager.outputLog();

            // 送信失敗時には待ち時間を増やす
            // 送信成功時には待ち時間を初期値に変更する
            if(!result){
                updateWaitTime();
            } else {
                waitTime = DEFAULT_WAIT_TIME;
            }

            synchronized (this) {
                try {
                    wait(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // 本スレッド終了時にBufferに蓄積されたログを出力します。
        logManager.outputAllLog();
        LogTraceUtils.putInfoLog("LogOutputThread#run End");
    }

    // 待ち時間を更新します。最大待ち時間を上回った場合最大待ち時間で更新されます。
    private void updateWaitTime() {
        // Doubles from 50 ms through 100, 200, 400, 800, 1600 and 3200. The next step, 6400, is
        // not below 5000, so the wait caps at 5000.
        if(waitTime * 2 < MAX_WAIT_TIME) {
            waitTime *= 2;
        } else {
            waitTime = MAX_WAIT_TIME;
        }

        LogTraceUtils.putDebugLog("LogOutputThread#updateWaitTime waitTime:" + waitTime);
    }
}
