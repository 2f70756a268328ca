package jp.co.velralio.advop.monitorservice.tools;

/**
 *  ポーリングを行うTimerTask抽象クラスです
 */
public abstract class IPollingTimerTask extends APollingTimerTask {

	private int mPastValue = -1;

	/**
	 *  コンストラクタ
	 *
	 *  @param fileName ポーリングを行うファイル
	 */
	public IPollingTimerTask(String fileName) {
		super(fileName);
	}

	@Override
	protected void onTimer(int value) {
		// Called on every poll even when the value is unchanged; pastValue is -1 on the first
		// call.
		onChangedTargetValue(value,mPastValue);
		mPastValue = value;
	}

	/**
	 *  ポーリング毎に呼び出される処理
	 *
	 *  @param value 現在の値
	 *  @param pastValue 前回の値(始めの場合は-1)
	 */
	abstract protected void onChangedTargetValue(int value,int pastValue) ;

}
