package jp.co.velralio.advop.monitorservice.tools;

/**
 *  ポーリングを行い、値が一致した場合処理を行うTimerTask抽象クラスです
 */
public abstract class IWaitPollingTimerTask extends APollingTimerTask {

	private int mTargetValue = -1;

	/**
	 *  コンストラクタ
	 *
	 *  @param path ポーリングを行うファイル
	 *  @param waitingValue 完了する値
	 */
	public IWaitPollingTimerTask(String path,int waitingValue) {
		super(path);
		mTargetValue = waitingValue;
	}

	@Override
	protected void onTimer(int value) {
		// Fires on every tick while the value stays equal, not just once; the subclass must stop
		// the timer if one call is wanted.
		if(mTargetValue == value){
			onChangedTargetValue(value);
		}
	}

	/**
	 *  監視対象の値が待機値と一致した場合の処理
	 *
	 *  @param value 現在の値
	 */
	abstract protected void onChangedTargetValue(int value) ;

}
