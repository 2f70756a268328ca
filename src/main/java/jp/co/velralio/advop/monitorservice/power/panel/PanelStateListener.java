package jp.co.velralio.advop.monitorservice.power.panel;

import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;

/**
 * PanelStateManager Listener Interface
 *
 */
public interface PanelStateListener {

	/**
	 * Method for Edit Preferences
	 * @param isFinished: ture = Editing Finished
	 */
	public void onOriginalPanelManagement(boolean isFinished);

	/**
	 * Method for Edit Preferences
	 * @param ePanelState: state
	 */
	public void notifyPanelState(PowerPanelServer.PanelState ePanelState);

	/**
	 * ShowPowOffDialog/Timer Check
	 * @param eWakeupInfo
	 */
	public void notifyPanelWakeupInfo(EventPanelWakeupInfo.State eWakeupInfo);
}
