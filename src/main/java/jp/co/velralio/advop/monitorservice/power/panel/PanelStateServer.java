package jp.co.velralio.advop.monitorservice.power.panel;

/**
 * PanelStateManager Server Interface to App
 *
 */
public interface PanelStateServer {

	/**
	 * LCD OFF Completed ? for other MonitorPanel Apps
	 *
	 * @return true / false
	 */
	public boolean isLcdOffCompleted();

	/**
	 * Client LCD_OFF -> Server PowOff
	 * @param appID
	 */
	public void onLcdOffCompletedAns(String appID);

	/**
	 * Client PrepareSleep -> Server PreviousSleep
	 * @param appID
	 */
	public void onPrepareSleepAns(String appID);

	/**
	 * Last PrepareSleep From Client. And App Set AppState Sleep
	 * @param appID
	 */
	public void onPreviousSleepAns(String appID);

	/**
	 * Regist PanelStateClient I/F
	 *
	 * @param client
	 */
	public void registPanelStateClient(PanelStateClient client);
}
