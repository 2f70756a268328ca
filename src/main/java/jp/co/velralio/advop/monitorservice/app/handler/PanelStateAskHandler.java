/*
 * Turns a panel-state query event into a broadcast Intent, keeps a pending record for it, and
 * reports answers back to the PowerPanelServer passed in at construction. startBroadCastTask
 * builds the record and the Intent, then posts a 2-second timeout task. onReceive matches a reply
 * to a pending record by its "ID" extra and forwards an answer built from the result extras. The
 * pending list is shared between the receiver path and the Runnable posted on mHandler, so every
 * access locks on it. A reply that arrives after the timeout has removed its record finds nothing
 * and is only logged.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.velralio.advop.monitorservice.event.EventPanelStateAns;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateAsk;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelStateAskHandler extends AbstractAppReceiver {

	// constants
	private static final String LOCAL_TAG = "PnlStateAskHndl";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
	private static final String TAG_RECEIVER = MonitorUtils
			.getReceiverTag(LOCAL_TAG);
	private static final String TAG_HANDLER = MonitorUtils
			.getHandlerTag(LOCAL_TAG);

	public static final String INTENT_ACTION_PANEL_STATE_ASK = "jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE = "PANEL_STATE";
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_LCD_ON = 0;
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_LCD_OFF = 1;
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_SLEEP = 2;
	public static final String INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";

	// Time out sec [ms]
	private static final int TIME_OUT_MSEC = 2000;

	/**
	 * Pending record for one query: it pairs the event with a flag that onReceive sets, so the
	 * timeout task can tell whether an answer was already forwarded.
	 */
	private static class WaitForReceive {
		private EventPanelStateAsk mPanelStateAsk = null;
		private boolean received = false;

		WaitForReceive(EventPanelStateAsk panelStateAsk) {
			super();
			mPanelStateAsk = panelStateAsk;
			this.received = false;
		}

		public EventPanelStateAsk getPanelStateAsk() {
			return mPanelStateAsk;
		}

		public void receive() {
			this.received = true;
		}

		public boolean isReceive() {
			return this.received;
		}

		@Override
		public String toString() {
			return "WaitForReceive[mPanelStateAsk=" + mPanelStateAsk + ", received=" + received + "]";
		}
	}

	/**
	 * Sink for every answer, from replies and from timeouts alike; the constructor rejects null,
	 * so later calls need no check.
	 */
	private PowerPanelServer mApplicationRepresent = null;

	public PanelStateAskHandler(PowerPanelServer applicationRepresent,
			Handler handler) {
		super(handler);
		if (applicationRepresent == null) {
			throw new NullPointerException("On PanelStateAskHandler");
		}
		mApplicationRepresent = applicationRepresent;
	}

	/**
	 * Data to send intent.
	 * @see jp.co.velralio.advop.monitorservice.app.handler.AbstractAppReceiver#startBroadCastTask(java.lang.Object)
	 */
	@Override
	public Intent startBroadCastTask(Object object) {
		Intent ret = null;
		// The cast throws ClassCastException for any other object type, so the caller must pass an
		// EventPanelStateAsk.
		EventPanelStateAsk panelStateAsk = (EventPanelStateAsk) object;

		WaitForReceive waitForReceive = createWaitForReceive(panelStateAsk);

		// Create Intent
		Intent intent = createIntent(waitForReceive);
		ret = intent;

		// Start time out task
		startTimeOutTask(waitForReceive);

		// The record is already in the pending list when the Intent is returned, so a reply that
		// comes back as soon as the caller sends it can still be matched.
		return ret;
	}

	private WaitForReceive createWaitForReceive(EventPanelStateAsk panelStateAsk) {
		WaitForReceive ret = new WaitForReceive(panelStateAsk);

		Log.i(TAG, "Created " + ret + "]");

		return ret;
	}

	/**
	 * Maps the event's PanelState to the integer values 0, 1 or 2 and puts it beside the event id
	 * under "ID"; the receiver later reads the same id back to find the record.
	 */
	protected Intent createIntent(WaitForReceive waitForReceive) {
		EventPanelStateAsk panelStateAsk = waitForReceive.getPanelStateAsk();
		int id = panelStateAsk.getId();
		// Preset to the LCD_ON value, so an unlisted state is sent as 0 after the error log; a
		// null state instead throws NullPointerException at the switch.
		int stateRaw = INTENT_EXTRA_VALUE_PANEL_STATE_LCD_ON;
		PowerPanelServer.PanelState state = panelStateAsk.getState();
		switch (state) {
		case LCD_ON:
			stateRaw = INTENT_EXTRA_VALUE_PANEL_STATE_LCD_ON;
			break;
		case LCD_OFF:
			stateRaw = INTENT_EXTRA_VALUE_PANEL_STATE_LCD_OFF;
			break;
		case SLEEP:
			stateRaw = INTENT_EXTRA_VALUE_PANEL_STATE_SLEEP;
			break;
		default:
			Log.e(TAG, "PanelState is unknown(" + state + ")");
		}

		Intent ret = new Intent(INTENT_ACTION_PANEL_STATE_ASK);
		// Replies are matched only by this id, so when two pending queries share an id, the
		// earlier-added record is matched first.
		ret.putExtra("ID", id);
		ret.putExtra(INTENT_EXTRA_KEY_PANEL_STATE, stateRaw);

		Log.i(TAG, "Send Extra : id[" + id + "], stateRaw[" + stateRaw + "]");
		return ret;
	}

	/**
	 * Adds the record to the pending list, then posts a Runnable on mHandler that runs after 2000
	 * ms whether or not a reply came.
	 */
	private void startTimeOutTask(final WaitForReceive waitForReceive) {
		// Add receive list
		synchronized (waitForReceiveList) {
			waitForReceiveList.add(waitForReceive);
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// No reply within 2 s is reported to the server as an answer of true, the same
				// value a reply without an objecting app name gives.
				if (waitForReceive.isReceive() == false) {
					// send to application represent
					EventPanelStateAsk panelStateAsk = waitForReceive
							.getPanelStateAsk();
					Log.w(TAG_HANDLER, "Time out");
					Log.w(TAG_HANDLER, "    panelStateAsk[" + panelStateAsk
							+ "]");
					EventPanelStateAns panelStateAns = new EventPanelStateAns(
							panelStateAsk);
					panelStateAns.setAns(true);
					mApplicationRepresent.recvPanelStateAns(panelStateAns);
				}

				// Delete receive list
				synchronized (waitForReceiveList) {
					// WaitForReceive does not override equals, so this compares identity and
					// removes exactly this record even if another has the same id; a record that
					// was answered also stays listed until its timeout runs.
					for (Iterator<WaitForReceive> itr = waitForReceiveList
							.iterator(); itr.hasNext();) {
						WaitForReceive e = itr.next();
						if (e.equals(waitForReceive)) {
							itr.remove();
							break;
						}
					}
				}
			}
		}, TIME_OUT_MSEC);
	}

	/**
	 * Finds the pending record by the reply's id, marks it so the timeout does not report it
	 * again, and forwards an answer derived from the ordered-broadcast result extras.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// get id
		int receivedId = getReceivedId(intent);

		WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
		if (waitForReceive != null) {
			waitForReceive.receive();

			// Passing true makes getResultExtras return an empty Bundle rather than null when no
			// result extras were set, so the lookup below needs no null check.
			Bundle extra = getResultExtras(true);
			String ngAppliName = getExtraNgAppliName(extra);
			boolean ans = true;
			// Any app name under the result key means some app objected: no name gives true, while
			// a name gives false and is logged.
			if (ngAppliName != null) {
				ans = false;
			}

			Log.i(TAG_RECEIVER, "waitForResult[" + waitForReceive + "]");
			if (ans == true) {
				Log.i(TAG_RECEIVER, "OK");
			} else {
				Log.i(TAG_RECEIVER, "NG by [" + ngAppliName + "]");
			}
			Log.i(TAG_RECEIVER, "Send to Application Represent");
			// send to application represent
			EventPanelStateAsk panelStateAsk = waitForReceive
					.getPanelStateAsk();
			EventPanelStateAns panelStateAns = new EventPanelStateAns(
					panelStateAsk);
			panelStateAns.setAns(ans);
			mApplicationRepresent.recvPanelStateAns(panelStateAns);
		}
	}

	/**
	 * Linear search in insertion order under the same lock the timeout task uses; null means the
	 * record was already removed by its 2-second timeout or the id was never sent.
	 */
	private WaitForReceive getExtraWaitForReceive(int receivedId) {
		WaitForReceive ret = null;
		synchronized (waitForReceiveList) {
			for (Iterator<WaitForReceive> itr = waitForReceiveList.iterator(); itr
					.hasNext();) {
				WaitForReceive ele = itr.next();
				if (ele.getPanelStateAsk().getId() == receivedId) {
					ret = ele;
					break;
				}
			}

			if (ret == null) {
				Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId
						+ "]");
			}
		}

		return ret;
	}

	private String getExtraNgAppliName(Bundle extra) {
		return extra.getString(INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME);
	}

	/**
	 * Pending records in insertion order, shared by the receiver and the Runnables posted on
	 * mHandler and guarded by locking on the list itself.
	 */
	private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();
}
