/*
 * Turns a panel-state result event into a broadcast Intent and reports the list of app names that
 * came back in the result extras to the PowerPanelServer passed in at construction.
 * startBroadCastTask creates a pending record, builds the Intent and posts a 2-second timeout on
 * mHandler. onReceive matches the reply's "ID" extra to a pending record and forwards the returned
 * list. A record with no reply by the timeout is reported with an empty list. The pending list is
 * shared between the receiver and the posted Runnables and is locked on every access.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.velralio.advop.monitorservice.event.EventPanelStateResult;
import jp.co.velralio.advop.monitorservice.event.EventPanelStateResultAns;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class PanelStateResultHandler extends AbstractAppReceiver {

	// constants
	private static final String LOCAL_TAG = "PnlStateResultHndl";
	private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
	private static final String TAG_RECEIVER = MonitorUtils
			.getReceiverTag(LOCAL_TAG);
	private static final String TAG_HANDLER = MonitorUtils
			.getHandlerTag(LOCAL_TAG);

	/**
	 * Keep it distinct from the ask handler's action so the two receivers do not catch each
	 * other's broadcasts.
	 */
	public static final String INTENT_ACTION_PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";
	public static final String INTENT_EXTRA_KEY_PANEL_STATE = "PANEL_STATE";
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_LCD_ON = 0;
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_LCD_OFF = 1;
	public static final int INTENT_EXTRA_VALUE_PANEL_STATE_SLEEP = 2;
	public static final String INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME_LIST = "RESPONCE_APPLI_NAME_LIST";

	// Time out sec [ms]
	private static final int TIME_OUT_MSEC = 2000;

	/**
	 * Pending record for one result event; onReceive sets its flag so the timeout task skips
	 * reporting it.
	 */
	private static class WaitForReceive {
		private EventPanelStateResult mPanelStateResult = null;
		private boolean received = false;

		WaitForReceive(EventPanelStateResult panelStateResult) {
			super();
			mPanelStateResult = panelStateResult;
			this.received = false;
		}

		public EventPanelStateResult getPanelStateResult() {
			return mPanelStateResult;
		}

		public void receive() {
			this.received = true;
		}

		public boolean isReceive() {
			return this.received;
		}

		@Override
		public String toString() {
			return "WaitForReceive[mPanelStateResult=" + mPanelStateResult + ", received=" + received + "]";
		}
	}

	/**
	 * Receives every EventPanelStateResultAns, from replies and from timeouts alike; the
	 * constructor rejects null.
	 */
	private PowerPanelServer mApplicationRepresent = null;

	public PanelStateResultHandler(PowerPanelServer applicationRepresent,
			Handler handler) {
		super(handler);
		if (applicationRepresent == null) {
			throw new NullPointerException("On PanelStateResultHandler");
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
		// Throws ClassCastException unless the object is an EventPanelStateResult.
		EventPanelStateResult panelStateResult = (EventPanelStateResult) object;

		WaitForReceive waitForReceive = createWaitForReceive(panelStateResult);

		// Create Intent
		Intent intent = createIntent(waitForReceive);
		ret = intent;

		// Start time out task
		startTimeOutTask(waitForReceive);

		// The record is already pending before the Intent goes back to the caller, so an immediate
		// reply can still be matched.
		return ret;
	}

	private WaitForReceive createWaitForReceive(
			EventPanelStateResult panelStateResult) {
		WaitForReceive ret = new WaitForReceive(panelStateResult);

		Log.i(TAG, "Created " + ret + "]");

		return ret;
	}

	/**
	 * Encodes the state as 0, 1 or 2 under PANEL_STATE and the event id under "ID", with the same
	 * keys and values as the ask handler; only the action differs.
	 */
	protected Intent createIntent(WaitForReceive waitForReceive) {
		EventPanelStateResult panelStateResult = waitForReceive
				.getPanelStateResult();
		int id = panelStateResult.getId();
		// An unlisted state falls through as 0 after the error log; a null state throws
		// NullPointerException at the switch.
		int stateRaw = INTENT_EXTRA_VALUE_PANEL_STATE_LCD_ON;
		PowerPanelServer.PanelState state = panelStateResult.getState();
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

		Intent ret = new Intent(INTENT_ACTION_PANEL_STATE_RESULT);
		ret.putExtra("ID", id);
		ret.putExtra(INTENT_EXTRA_KEY_PANEL_STATE, stateRaw);

		Log.i(TAG, "Send Extra : id[" + id + "], stateRaw[" + stateRaw + "]");
		return ret;
	}

	/**
	 * Registers the record, then after 2000 ms reports a timeout if no reply marked it, and
	 * removes it from the list in either case.
	 */
	private void startTimeOutTask(final WaitForReceive waitForReceive) {
		// Add receive list
		synchronized (waitForReceiveList) {
			waitForReceiveList.add(waitForReceive);
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (waitForReceive.isReceive() == false) {
					// send to application represent
					EventPanelStateResult panelStateResult = waitForReceive
							.getPanelStateResult();
					Log.w(TAG_HANDLER, "Time out");
					Log.w(TAG_HANDLER, "    panelStateResult["
							+ panelStateResult + "]");
					EventPanelStateResultAns panelStateResultAns = new EventPanelStateResultAns(
							panelStateResult);
					// A fresh empty list marks a timeout; a reply carrying no app names produces
					// the same empty list, so the server cannot tell the two cases apart.
					panelStateResultAns
							.setList(new ArrayList<String>());
					mApplicationRepresent
							.recvPanelStateResultAns(panelStateResultAns);
				}

				// Delete receive list
				synchronized (waitForReceiveList) {
					// Identity comparison, since equals is not overridden: this removes only this
					// record even if another shares its id.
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
	 * Supplies a Bundle holding an empty ArrayList under the name-list key, the same key onReceive
	 * reads back from the result extras.
	 */
	@Override
	public Bundle getResultBundle() {
		Bundle extra = new Bundle();
		extra.putSerializable(
				PanelStateResultHandler.INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME_LIST,
				new ArrayList<String>());
		return extra;
	}

	/**
	 * Marks the matched record so its timeout is not reported, then forwards the name list from
	 * the result extras; a reply whose record has already timed out is only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// get id
		int receivedId = getReceivedId(intent);

		WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
		if (waitForReceive != null) {
			waitForReceive.receive();

			// Passing true makes this return an empty Bundle instead of null when no result extras
			// exist.
			Bundle extra = getResultExtras(true);
			List<String> appliNameList = getExtraAppliNameList(extra);

			Log.i(TAG_RECEIVER, "waitForResult[" + waitForReceive + "]");
			Log.i(TAG_RECEIVER, "Responce from [" + appliNameList + "]");
			// send to application represent
			EventPanelStateResult panelStateResult = waitForReceive
					.getPanelStateResult();
			EventPanelStateResultAns panelStateResultAns = new EventPanelStateResultAns(
					panelStateResult);
			// The list is passed on as read, so it is null when the extras lack the key, unlike
			// the empty list a timeout sends.
			panelStateResultAns.setList(appliNameList);
			mApplicationRepresent.recvPanelStateResultAns(panelStateResultAns);
		}
	}

	/**
	 * Returns the first match in insertion order, searched under the list lock; null means the
	 * record's timeout already ran or the id is unknown.
	 */
	private WaitForReceive getExtraWaitForReceive(int receivedId) {
		WaitForReceive ret = null;
		synchronized (waitForReceiveList) {
			for (Iterator<WaitForReceive> itr = waitForReceiveList.iterator(); itr
					.hasNext();) {
				WaitForReceive ele = itr.next();
				if (ele.getPanelStateResult().getId() == receivedId) {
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

	private List<String> getExtraAppliNameList(Bundle extra) {
		List<String> appliNameList = null;
		// getStringArrayList returns null when the key is absent or holds a value of another type.
		appliNameList = extra.getStringArrayList(INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME_LIST);
		return appliNameList;
	}

	/**
	 * Pending records, guarded by synchronizing on the list itself because both the receiver and
	 * the Runnables on mHandler change it.
	 */
	private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();
}
