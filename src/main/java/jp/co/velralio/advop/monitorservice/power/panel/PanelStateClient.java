package jp.co.velralio.advop.monitorservice.power.panel;

import java.util.List;

/**
 * PanelStateManager Client Interface
 *
 */
public interface PanelStateClient {

	/**
	 * These reasons are passed to each phase callback; IPanelStateClient ignores them.
	 */
	public enum PanelStateChangeReason {
		CONTROLLER_TIMER,				// Controller Panel Off Timer
		CONTROLLER_SAVE_BUTTON,			// Controller Panel Save Button
		MONITOR_SERVICE_SAVE_BUTTON,	// Monitor Service Panel Save Button
		MONITOR_SERVICE_TIMER,			// Monitor Service Panel Off Timer
		FORCE_REASON,					// Supervisor Set Forced PanelOff
		FORCE_REASON_SLEEPING,			// Supervisor Ssleeping
		CONTROLLER_RESET_REASON,
		QC_RESET_REASON,
		Dissolve_RESET_REASON,
		CONTROLLER_THREAD_RESET_REASON,
		ADV_RESETALL_SETTINGITEMANDFILE_REASON,
		ADV_RESETALL_CHECKPT_REASON
	}

	/**
	 * server.askPanelState()
	 *
	 * @param panelState
	 * @param reason
	 * @param retNgList
	 *   if NG Reason Exist, Client set reason. and return it. OK = Empty List.
	 */
	public void askPanelState(PowerPanelServer.PanelState panelState, PanelStateChangeReason reason, List<String> retNgList);

	/**
	 * DISPLAY_WAIT -> LCD_OFF
	 *
	 * @param reason
	 * @param retNeedWaitAppNameList
	 * 	if Wait App Exist, Client set app name. and return it. OK = Empty List.
	 */
	public void onLcdOffCompleted(PanelStateChangeReason reason, List<String> retNeedWaitAppNameList);

	/**
	 * First Phase of SystemState::CHANGE_TO_SLEEP
	 *
	 * @param reason
	 * 	DETAILS: Expecting App CallBacks for Next Event. Do MinimumProcess.
	 */
	public void onStartSleep(PanelStateChangeReason reason);

	/**
	 * Second Phase of SystemState::CHANGE_TO_SLEEP
	 *
	 * @param reason
	 * @param retNeedWaitAppNameList
	 * 	if Wait App Exist, Client set app name. and return it. OK = Empty List.
	 */
	public void onPrepareSleep(PanelStateChangeReason reason, List<String> retNeedWaitAppNameList);

	/**
	 * Final Phase of SystemState::CHANGE_TO_SLEEP
	 *
	 * @param reason
	 * @param retNeedWaitAppNameList
	 * 	if Wait App Exist, Client set app name. and return it. OK = Empty List.
	 */
	public void onPreviousSleep(PanelStateChangeReason reason, List<String> retNeedWaitAppNameList);

	/**
	 * Monitor Service Power Management every Timer in SystemState::CHANGE_SLEEP
	 */
	public void notifyWillWakeupNextTime();

	/**
	 * Regist PanelStateServer I/F
	 *
	 * @param server
	 */
	public void registPanelStateServer(PanelStateServer server);
}
