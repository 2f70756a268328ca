/*
 * Runs the logcat command with the threadtime format on a background thread and passes each
 * non-empty output line, with a newline added, to the LogManager given at construction. Another
 * thread ends the loop by calling requestStop. The flag is checked under the object's lock before
 * each read, so a stop takes effect only after the current blocking read returns. The loop also
 * ends when logcat's output closes or an IOException occurs, after which the process is destroyed
 * and the reader closed.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogTraceThread extends Thread{

	/**
	 * Read and written only inside synchronized(this) blocks, which makes a stop request visible
	 * across threads.
	 */
	boolean stopRequested = false;
	private LogManager logManager = null;

	public LogTraceThread(LogManager logManager) {
		this.logManager = logManager;
	}

	/**
	 * 停止リクエストを通知する。
	 */
	public void requestStop() {
		synchronized (this) {
			this.stopRequested = true;
			LogTraceUtils.putInfoLog( "LogTraceThread#requestStop" );
		}
	}

	/**
	 * LogTraceスレッド処理
	 */
	public void run() {
		LogTraceUtils.putDebugLog( "LogTraceThread#run Start" );
		BufferedReader reader = null;
		Process process = null;
		ArrayList<String> cmds = new ArrayList<String>();

		// logcatコマンドを起動
		cmds.add( "logcat" );
		cmds.add( "-v" );
		cmds.add( "threadtime" );	// 時刻、プロセスID、スレッドIDを付与

		try {
			// logcatコマンドを実行し、その結果を受け取る
			process = Runtime.getRuntime().exec( (String[]) cmds.toArray( new String[cmds.size()] ) );
			reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );

			while ( true ) {
				// 停止リクエスト要求があれば、スレッドを停止する
				synchronized (this) {
					if ( this.stopRequested ) {
						break;
					}
				}
				// Blocks until logcat emits a line, so a pending stop request is not seen before
				// then.
				String line = reader.readLine();
				// logcatプロセスの出力が取得できない場合は、その旨をログに周知して処理を終了
				if ( line == null ) {
					LogTraceUtils.putErrorLog( "Logcat process was killed" );
					break;
				}
				String trimLine = line;
				int len = trimLine.length();
				// 空文字の場合、処理を飛ばす
				if ( len == 0 ) {
					continue;
				}
				// ログを書き込む
				this.logManager.addLog( line + "\n" );
			}

		} catch (IOException ex) {
		} finally {
			// The finally block runs on every exit path, including an IOException, which is
			// silently swallowed.
			if ( process != null ) {
				// logcat keeps running until killed, so it is destroyed here even when the loop
				// ended on a stop request.
				process.destroy();
				process = null;
			}
			if ( reader != null ) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				reader = null;
			}
		}
		LogTraceUtils.putDebugLog( "LogTraceThread#run End" );
	}

}
