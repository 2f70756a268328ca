/*
 * Asks applications whether the display may change for a system reset and reports one answer per
 * ask to the ApplicationManager. startBroadCastTask gives each ask a fresh ID, lists it, schedules
 * a timeout on the inherited Handler and returns an intent carrying the ID. onReceive matches a
 * reply by ID and reads the answer only from the extra keyed by the current foreground app's name.
 * Otherwise it answers TRUE with app name NO_RESPONCE. The timeout sends that same TRUE answer if
 * no reply was matched, then removes the entry.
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

import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventSystemResetChangeDispAns;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class SystemResetChangeDispAskHandler extends AbstractAppReceiver
    {
    public static final String INTENT_ACTION_SYSTEM_RESET_CHANGE_DISP_ASK = "jp.co.velralio.advop.monitorservice.SYSTEM_RESET_CHANGE_DISP_ASK";

    private static final String LOCAL_TAG = "SysResetChangeDispAskHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    /**
     * This value is milliseconds (2000 ms).
     */
    private static final int TIME_OUT_MSEC = 2000; // Time-out

    /**
     * The counter is static, so every instance of this handler draws IDs from it. See getId for
     * its range.
     */
    static int nextId = 1;
    private ApplicationManager mApplicationRepresent;
    /**
     * Pending asks, guarded by the list's own monitor. Entries leave the list only through their
     * timeout task.
     */
    private List<WaitForReceive> waitForReceiveList = new LinkedList<>();

    public SystemResetChangeDispAskHandler(ApplicationManager applicationRepresent, Handler handler)
	{
	super(handler);

	if (applicationRepresent == null)
	    {
	    throw new NullPointerException("On SystemResetChangeDispAskHandler");
	    }
	mApplicationRepresent = applicationRepresent;
	}

    @Override
    public Intent startBroadCastTask(Object object)
	{
	WaitForReceive waitForReceive = createWaitForReceive();
	// Listing and scheduling happen before the intent is built and returned, so a reply can find
	// the entry by its ID.
	startTimeOutTask(waitForReceive);
	return createIntent(waitForReceive);
	}

    private WaitForReceive createWaitForReceive()
	{
	int id = getId();
	WaitForReceive waitForReceive = new WaitForReceive(id);

	Log.i(TAG, "Created " + waitForReceive);

	return waitForReceive;
	}

    protected Intent createIntent(WaitForReceive waitForReceive)
	{
	Intent intent = new Intent(INTENT_ACTION_SYSTEM_RESET_CHANGE_DISP_ASK);
	int id = waitForReceive.getId();
	intent.putExtra("ID", id);
	return intent;
	}

    /**
     * Returns the current counter and advances it, wrapping back to 1 so IDs stay within 1 to
     * Integer.MAX_VALUE-1. Example: with nextId at MAX_VALUE-1, that value is returned, the
     * counter reaches MAX_VALUE, and it resets to 1.
     */
    int getId()
	{
	int id = nextId;

	nextId++;
	if (nextId >= Integer.MAX_VALUE)
	    nextId = 1;

	return id;
	}

    private void startTimeOutTask(WaitForReceive waitForReceive)
	{
	synchronized (waitForReceiveList)
	    {
	    waitForReceiveList.add(waitForReceive);
	    }

	try
	    {
	    mHandler.postDelayed(new Runnable()
		{
		@Override
		public void run()
		    {
		    // onReceive sets this flag, so a matched reply suppresses this default answer.
		    if (waitForReceive.isReceived() != true)
			{
			int id = waitForReceive.getId();
			Log.w(TAG, "Time out");
			Log.w(TAG, "    id[" + id + "]");

			// If TIME OUT , CHANGE SCREEN
			// Set answer TRUE and NO_RESPONCE
			EventSystemResetChangeDispAns systemResetChangeDisp = new EventSystemResetChangeDispAns();
			systemResetChangeDisp.setId(id);
			systemResetChangeDisp.setAppName("NO_RESPONCE");
			systemResetChangeDisp.setAns(true);

			mApplicationRepresent.recvSystemResetChangeDispAns(systemResetChangeDisp);
			}

		    synchronized (waitForReceiveList)
			{
			Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
			while (itr.hasNext())
			    {
			    WaitForReceive e = itr.next();
			    if (e.equals(waitForReceive))
				{
				itr.remove();
				break;
				}
			    }
			}
		    }
		}, TIME_OUT_MSEC);
	    }
	catch (IllegalArgumentException e)
	    {
	    e.printStackTrace();
	    }
	}

    @Override
    public void onReceive(Context context, Intent intent)
	{
	int receivedId = getReceivedId(intent);
	WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
	if (waitForReceive != null)
	    {
	    // The entry is marked before the extras are read, so even a reply without extras stops the
	    // timeout from answering again.
	    waitForReceive.receive();

	    Bundle extra = getResultExtras(false);

	    if (extra == null)
		{
		// CHANGE SCREEN
		// Set answer TRUE and NO_RESPONCE
		Log.e(TAG_RECEIVER, "Extra is not set : create");
		// An empty bundle holds no foreground-app key, so the defaults below are sent.
		extra = new Bundle();
		}

	    String reqAppName = "NO_RESPONCE";
	    boolean ans = true;

	    // CHECK CAN CHANGE SCREEN
	    String foregroundAppName = mApplicationRepresent.getForegroundAppName();
	    // Example: with foreground app appA and extras {appA=false}, the result is app name appA
	    // and answer false. Extras {appB=false} give NO_RESPONCE and true.
	    if (hasForegroundAppNamem(extra, foregroundAppName))
		{
		reqAppName = foregroundAppName;
		ans = getExtraAns(extra, foregroundAppName);
		}
	    Log.i(TAG_RECEIVER, "ID[" + receivedId + "], AppName[" + reqAppName + "], Ans    [" + ans + "]");

	    EventSystemResetChangeDispAns systemResetChangeDisp = new EventSystemResetChangeDispAns();
	    systemResetChangeDisp.setId(receivedId);
	    systemResetChangeDisp.setAppName(reqAppName);
	    systemResetChangeDisp.setAns(ans);
	    mApplicationRepresent.recvSystemResetChangeDispAns(systemResetChangeDisp);
	    }
	}

    private WaitForReceive getExtraWaitForReceive(int receivedId)
	{
	WaitForReceive waitForReceive = null;

	synchronized (waitForReceiveList)
	    {
	    Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
	    while (itr.hasNext())
		{
		WaitForReceive ele = itr.next();
		if (ele.getId() == receivedId)
		    {
		    waitForReceive = ele;
		    break;
		    }
		}

	    if (waitForReceive == null)
		{
		Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId+ "]");
		}

	    return waitForReceive;
	    }
	}

    /**
     * Logs each key with its boolean value, then reports whether the foreground app's name is one
     * of the keys.
     */
    private boolean hasForegroundAppNamem(Bundle extra, String foregroundAppNmae)
	{
	Log.i(TAG_RECEIVER, "Now ForegroundAppNmae[" + foregroundAppNmae + "]");

	for (String appName : extra.keySet())
	    {
	    Log.i(TAG_RECEIVER, "Req App[" + appName + "], Ans By[" + extra.getBoolean(appName) + "]");
	    }

	return extra.containsKey(foregroundAppNmae);
	}

    private boolean getExtraAns(Bundle extra, String reqAppName)
	{
	// getBoolean returns the default true when the value under the key is absent or not a boolean.
	return extra.getBoolean(reqAppName, true);
	}

    /**
     * Holds an ask ID and whether a reply was processed. toString prints only the flag.
     */
    private static class WaitForReceive
        {
	private int id;
        private boolean received;

        WaitForReceive(int id)
	    {
	    this.id = id;
	    received = false;
	    }

        public int getId()
	    {
	    return id;
	    }

        public boolean isReceived()
	    {
	    return received;
	    }

        public void receive()
	    {
	    received = true;
	    }

        @Override
        public String toString()
	    {
	    StringBuilder builder = new StringBuilder();
	    builder.append("WaitForReceive[");
	    builder.append("received=");
	    builder.append(received);
	    builder.append("]");
	    return builder.toString();
	    }
        }
    }
