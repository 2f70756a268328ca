/*
 * Writes a reset code to a kernel sysfs flag file of the touch panel controller on a dedicated
 * handler thread, at a fixed interval. The constructor starts the thread and the schedule, so the
 * first write comes one interval after construction. pause drops all queued work, start resumes
 * the schedule, and correctNow queues one extra write. Every write goes through the nested
 * FileOperation, which retries a failed write.
 */
package jp.co.velralio.advop.monitorservice.panel;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * タッチパネルのキャリブレーションを補正するクラス
 */
public class TouchPanelCalibrationCorrector {
	private static final String TAG = MonitorUtils.getTag("PnlCrct");

	/** if ファイルパス */
	private static final String IC_RESET_FLAG_IF = "/sys/bus/i2c/drivers/rohm-i2c/1-0040/ic_reset_flag";

	/** パネルリセットコード */
	private static final String RESET_CODE = "1";

	/** リセット処理実行間隔[msec] */
	private static final long DURATION = 30 * 60 * 1000;

    /** 専用スレッド名 */
    private static final String HANDLER_THREAD_NAME = "TouchPanelCalibrationCorrector";

    /**
     * 補正用スレッドのハンドラ
     */
    private final Handler mCorrectHandler;

    /**
     * ファイル操作クラス
     */
    private final FileOperation mFileOperation;

    /**
     * 動作状態
     */
    private volatile boolean mIsRunning;

    /**
     * コンストラクタ
     */
    public TouchPanelCalibrationCorrector() {
		// 補正用スレッドとハンドラの生成
		final HandlerThread correctHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
		correctHandlerThread.start();
    	// The handler uses the new thread's looper, so reset writes and queue clearing run one at
    	// a time on that thread and never on the caller's.
    	mCorrectHandler = new Handler(correctHandlerThread.getLooper());

		// ファイル操作クラスの生成
		mFileOperation = new FileOperation();

		mIsRunning = false;

		start();
    }

	/**
	 * 補正処理を開始する。
	 */
	public void start() {
		Log.i(TAG, "start");
		// The guard keeps a second call from posting a second self-repeating runnable, which would
		// double the write rate.
		if(mIsRunning){
			Log.i(TAG, "already started");
		} else {
			mIsRunning = true;
			postPeriodicCorrection();
		}
	}

	/**
	 * 周期的な補正処理を登録する。
	 */
	private void postPeriodicCorrection() {
		mCorrectHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// 周期的にリセットを実行
				enableIcResetFlag();
				// The runnable reposts itself after each write, so one chain carries the whole
				// schedule, and it ends only when pause clears the queue.
				mCorrectHandler.postDelayed(this, DURATION);
			}
		}, DURATION);
	}

	/**
	 * 補正処理を一時停止する。
	 */
	public void pause() {
		Log.i(TAG, "pause");
		// The flag is cleared at once, but the queue is cleared later on the handler thread; a
		// runnable that start posts in between is removed, and the clearing posts it again.
		mIsRunning = false;
		// 補正処理スレッドのメッセージをクリア
		mCorrectHandler.post(new Runnable() {
			public void run() {
				// Passing null removes every pending callback, including a correctNow write that
				// has not run yet.
				mCorrectHandler.removeCallbacksAndMessages(null);
				if (mIsRunning) {
					postPeriodicCorrection();
				}
			}
		});
    }

	/**
	 * 補正処理を今すぐ実行する。
	 */
	public void correctNow() {
		Log.i(TAG, "correctNow");
		// 補正処理スレッドで直ちに実行
		mCorrectHandler.post(new Runnable() {
			public void run() {
				enableIcResetFlag();
			}
		});
    }

	/**
	 * ＩＣのリセットフラグを立てる。
	 */
	private void enableIcResetFlag() {
		File target = new File(IC_RESET_FLAG_IF);
		// When the file is absent nothing is written, but the periodic chain still reposts, so the
		// check repeats each interval.
		if(!target.exists()) {
			Log.w(TAG, "IF does NOT exist.");
			return;
		}
		mFileOperation.writeFile(target, RESET_CODE);
		Log.i(TAG, "reset");
	}

    /**
     * ファイルの入出力を実施する。<br>
     *
     */
    public static class FileOperation {
    	/**
    	 * リトライ間隔
    	 */
    	private static final int RETRY_INTERVAL = 100;		//[ms]

    	/**
    	 * リトライ回数
    	 */
    	private static final int RETRY_NUM = 3;				//[回]

    	/**
		 * ファイル読込
		 * @param targetFile 対象ファイル
		 * @return 読み込んだ文字列
		 */
		public String readFromFile(File targetFile) {
			// Lines are joined without separators, so a file holding "a" and "b" on two lines
			// yields "ab". On a read error, the text gathered so far is returned, which may be
			// empty.
			StringBuffer rstrBuf = new StringBuffer();
			BufferedReader bReader = null;
			String readData = null;
			try {
				bReader = new BufferedReader(
						new InputStreamReader(new FileInputStream(targetFile)));
				readData = bReader.readLine();
				while (readData != null) {
					rstrBuf.append(readData);
					readData = bReader.readLine();
				}
				bReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bReader != null) {
					try {
						bReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return rstrBuf.toString();
		}

		/**
		 * ファイル書き込み
		 * @param targetFile 対象ファイル
		 * @param data 設定する変数
		 * @return true : 成功 false : 失敗
		 */
		public Boolean writeFile(File targetFile, String data) {
			BufferedWriter writer = null;
			int retryCount = 0;
			// Makes RETRY_NUM + 1 attempts, which is four with RETRY_NUM 3. Each failed attempt is
			// followed by a 100 ms sleep, so a file that never opens costs about 400 ms before
			// false is returned.
			for (; retryCount <= RETRY_NUM; retryCount++) {
				try {
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile)));
					writer.write(data);
					writer.close();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "Failed writeFile retry num:" + retryCount);
			return false;
		}
    }
}
