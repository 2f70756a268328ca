/*
 * Callbacks for current time, time-zone settings, and asks about OCS state, media slot info and
 * which user holds a media path; the two time methods return a boolean result.
 */
package jp.co.velralio.advop.monitorservice.panel;

import jp.co.velralio.advop.cats.resources.SystemTime;
import jp.co.velralio.advop.cats.resources.TimeZoneSettings;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAsk;
import jp.co.velralio.advop.monitorservice.event.EventOcsStateAsk;

public interface PanelClient {
	/**
	 * 現在日時読み出し.
	 *
	 * @param time
	 *            現在日時
	 */
	boolean recvSystemTime(SystemTime time);

	boolean recvTimeZoneSettings(TimeZoneSettings settings);

	void recvOcsStateAsk(EventOcsStateAsk ask);

	void recvMediaSlotInfoAsk(EventMediaSlotInfoAsk ask);

	/**
	 * Takes a bare media path instead of an event object, unlike the two asks above.
	 */
	void recvMediaUsedByAsk(String path);
}
