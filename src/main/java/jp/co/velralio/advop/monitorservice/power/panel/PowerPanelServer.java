package jp.co.velralio.advop.monitorservice.power.panel;

import jp.co.velralio.advop.monitorservice.event.EventPanelStateAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateReady;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResultAns;
import jp.co.velralio.advop.monitorservice.event.EventSetPanelStateOnAck;
import jp.co.velralio.advop.monitorservice.event.EventTouchEnergySaveButton;

/**
 * PowerPanelManager Server Interface for Other Instance
 *
 */
public interface PowerPanelServer {

	/**
	 * ManagementInstance -> Real State. 3 value.<br>
	 */
	public enum PanelState {
		LCD_ON,		// Normal
		LCD_OFF,	// Display Wait
		SLEEP		// Panel PowerOff(Sleep)
	}

	/**
	 * Result of Request
	 */
	public enum PanelStateRequestResult {
		LCD_ON_EXEC,		//new UserStart and LcdOn
		ALREADY_LCD_ON,		//Already UserStart and LcdOn
		NOT_ACCEPT_LCD_ON	//Now can not LcdOn
	}

	/**
	 * This enum is kept apart from PanelState, so values from the two must be mapped by name, not
	 * by type.
	 */
	public enum ControllerPanelState {
		LCD_ON,		//Normal
		LCD_OFF,	//Display Wait
		SLEEP,
		UNKNOWN
	}

	/**
	 * Get Real Panel State for MonitorPanel Apps<br>
	 * if CHANGE_SLEEP or CHANGE_WAKEUP, CurrentState is SLEEP.
	 * @return real panel state
	 */
	public PanelState recvGetPanelState();

	/**
	 * Request Panel State Check. State Unclear. Request -> Notify
	 *
	 * @return result of request
	 */
	public PanelStateRequestResult recvPanelStateRequest();

	/**
	 * Return of Client PowerOff After LCD_OFF_COMPLETED
	 * @param event
	 */
	public void recvPanelStateReady(EventPanelStateReady event);

	/**
	 * Return of Client Ready PrepareSleep or PreviousSleep
	 * @param event
	 */
	public void recvPanelStateAns(EventPanelStateAns event);

	/**
	 * Return of Client Panel Management Request
	 * @param event
	 */
	public void recvPanelStateResultAns(EventPanelStateResultAns event);

	/**
	 * Receive Result of setPanelState to PowerState Target.
	 * @param event
	 */
	public void recvSetPanelStateOnAck(EventSetPanelStateOnAck event);

	/**
	 * Notify Timer Time from Controller
	 * @param timer
	 */
	public void notifyPanelOffTimer(int timer);

	/**
	 * Notify Controller Panel State from Controller
	 * @param ePanelState
	 */
	public void notifyControllerPanelState(ControllerPanelState ePanelState);

	/**
	 * Get Controller Panel State
	 * @return ePanelState
	 */
	public ControllerPanelState getControllerPanelState();

	/**
	 * Energy Saver Button Touched
	 * @param event
	 */
	public void onTouchEnergySaveButton(EventTouchEnergySaveButton event);
}
