package jp.co.velralio.advop.monitorservice.tools;

/**
 *  ポーリングを行うTimerTask抽象クラスです
 *  以前の値が更新された場合のみ呼び出しを行います
 */
public abstract class INotifyChangedPollingTimerTask extends APollingTimerTask {

	/**
	 * Starts at -1 so the first successful read always reports a change, with pastValue -1.
	 */
	private int mNowValue = -1;

	/**
	 *  コンストラクタ
	 *
	 *  @param path ポーリングを行うファイル
	 */
	public INotifyChangedPollingTimerTask(String path) {
		super(path);
	}

	@Override
	protected void onTimer(int value) {
		// Reports only differences: reads 3, 3, 5 give one call for 3 and one for 5.
		if(mNowValue != value){
			int bkValue = mNowValue;
			mNowValue = value;
			onChangedValue(mNowValue,bkValue);
		}
	}

	/**
	 *  値が変更された場合の処理
	 *
	 *  @param value 現在の値
	 *  @param pastValue 変更前の値(始めの場合は-1)
	 */
	abstract protected void onChangedValue(int value,int pastValue) ;

}
