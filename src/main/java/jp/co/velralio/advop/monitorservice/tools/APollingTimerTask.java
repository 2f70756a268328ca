/*
 * Each timer tick opens the file at mPath, turns its first character into a digit value and passes
 * it to the subclass hook onTimer. A missing or unreadable file just prints a message and skips
 * onTimer for that tick.
 */
package jp.co.velralio.advop.monitorservice.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimerTask;

/**
 *  ポーリングを行うTimerTask抽象クラスです
 */
public abstract class APollingTimerTask extends TimerTask {

	protected String mPath;

	/**
	 *  コンストラクタ
	 *
	 *  @param path ポーリングを行うファイル
	 */
	public APollingTimerTask(String path) {
		mPath = path;
	}

	@Override
	public void run() {
		File file = new File(mPath);

		FileReader reader = null;
		try {
			reader = new FileReader(file);

			// 先頭1文字を数字として読み取る
			int value = reader.read() - '0';

			// An empty file makes read return -1, so onTimer gets -49; a non-digit such as 'A'
			// gives 17.
			onTimer(value);

			reader.close();
		} catch (FileNotFoundException e) {
			System.out.println("File not found : " + mPath);
		} catch (IOException e) {
			System.out.println("IO Exception : " + mPath);
		} finally {
			try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 *  ポーリング時の処理
	 *
	 *  @param value ファイルから読み取った値
	 */
	abstract protected void onTimer(int value) ;

}
