/*
 * Turns an AbstractEvent into a MonitorServiceEvent, named by getEventName, and places it on the
 * queue shared with MonitorService. setQueue must run before putEvent, because a null queue makes
 * put throw NullPointerException.
 */
package jp.co.velralio.advop.monitorservice.event;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class MonitorServiceEventHandler {
    private static final String LOCAL_TAG = "MonitorServiceEventHandler";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);

	private BlockingQueue<MonitorServiceEvent> mQueue;

	// MonitorServiceと共有のイベントキューをセット
	public void setQueue(BlockingQueue<MonitorServiceEvent> queue) {
		this.mQueue = queue;
	}

	// イベントを追加
	public void putEvent(AbstractEvent eventObject) {
		Log.i(TAG, "Entry to MonitorService : " + eventObject.getEventName());
		MonitorServiceEvent event = new MonitorServiceEvent();
		event.setName(eventObject.getEventName());
		event.setObject(eventObject);
		try {
			// On a bounded queue, put blocks while the queue is full; if the thread is
			// interrupted, the event is not queued and the method returns normally.
			mQueue.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
