package jp.co.velralio.advop.monitorservice.panel.led;

import jp.co.velralio.advop.monitorservice.event.EventLedWrite;
import jp.co.velralio.advop.monitorservice.event.EventTwinLedWrite;

/**
 * Provide interface for MonitorServer to LedController.
 *
 */
public interface LedServer {
	/**
	 * Control LED state
	 * @param ledWrite
	 */
	public void recvLedWrite(EventLedWrite ledWrite);
	/**
	 * Control Twin Led(sub led, Patlite) state
	 * @param eventTwinLedWrite
	 */
	public void recvTwinLedWrite(EventTwinLedWrite eventTwinLedWrite);
}
