package jp.co.velralio.advop.monitorservice.power.panel;

import jp.co.velralio.advop.monitorservice.event.EventPanelStateAsk;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResult;
import jp.co.velralio.advop.monitorservice.event.EventPanelWakeupInfo;

/**
 * PowerPanelManager Client Interface for PowerManager
 *
 */
public interface PowerPanelClient {

	/**
	 * Receive PanelState Request for check PanelOffProcess
	 * @param event
	 */
	public void recvPanelStateAsk(EventPanelStateAsk event);

	/**
	 * Receive PanelState Result
	 * @param event
	 */
	public void recvPanelStateResult(EventPanelStateResult event);

	/**
	 * Receive WakeupInfo Request for check Timer Settings
	 * @param event
	 */
	public void recvPanelWakeupInfo(EventPanelWakeupInfo event);

}
