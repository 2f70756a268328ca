/*
 * Asks applications whether shutdown may proceed and reports one answer per ask to the
 * PowerServer. startBroadCastTask wraps an EventShutdownAsk in a pending entry, builds a
 * SUPPRESS_ASK intent carrying its ID and force flag, and schedules a timeout on the inherited
 * Handler. onReceive finds the pending entry by ID, marks it received, and answers OK only when
 * the result extras hold no key besides ID. If no usable reply arrives, the timeout answers OK
 * itself, and in every case the timeout task removes the entry from the list.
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

import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAns;
import jp.co.velralio.advop.monitorservice.event.EventShutdownAsk;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class ShutdownAskHandler extends AbstractAppReceiver
    {
    public static final String INTENT_ACTION_SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";
    public static final String INTENT_EXTRA_KEY_FORCE = "FORCE";

    private static final String LOCAL_TAG = "ShutdownAskHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    /**
     * postDelayed takes milliseconds, so the delay is 3000 ms.
     */
    private static final int TIME_OUT_MSEC = 3000; // Time-out

    /**
     * Receives every answer, from both onReceive and the timeout task.
     */
    private PowerServer mApplicationRepresent;
    /**
     * Pending asks, guarded by the list's own monitor because the timeout task and onReceive both
     * touch it. An entry is removed only by its timeout task, so a replied ask stays listed until
     * then.
     */
    private List<WaitForReceive> waitForReceiveList = new LinkedList<>();

    public ShutdownAskHandler(PowerServer applicationRepresent, Handler handler)
	{
	super(handler);

	if (applicationRepresent == null)
	    {
	    throw new NullPointerException("On PowerModeAskHandler");
	    }
	mApplicationRepresent = applicationRepresent;
	}

    @Override
    public Intent startBroadCastTask(Object object)
	{
	EventShutdownAsk shutdownAsk = (EventShutdownAsk) object;

	// The entry is listed before the intent is returned, so a reply carrying this ID can be
	// matched while the timeout is pending.
	WaitForReceive waitForReceive = createWaitForReceive(shutdownAsk);
	Intent intent = createIntent(waitForReceive);
	startTimeOutTask(waitForReceive);
	return intent;
	}

    private WaitForReceive createWaitForReceive(EventShutdownAsk shutdownAsk)
	{
	WaitForReceive waitForReceive = new WaitForReceive(shutdownAsk);

	Log.i(TAG, "Create WaitForReceive");
	Log.i(TAG, "    " + waitForReceive);

	return waitForReceive;
	}

    protected Intent createIntent(WaitForReceive waitForReceive)
	{
	EventShutdownAsk shutdownAsk = waitForReceive.getShutdownAsk();

	int id = shutdownAsk.getId();
	boolean force = shutdownAsk.isForce();

	Intent intent = new Intent(INTENT_ACTION_SUPPRESS_ASK);
	// onReceive matches replies on this ID key, and getExtraNgAppliNameList skips the same key.
	intent.putExtra("ID", id);
	intent.putExtra(INTENT_EXTRA_KEY_FORCE, force);
	return intent;
	}

    private void startTimeOutTask(WaitForReceive waitForReceive)
	{
	synchronized (waitForReceiveList)
	    {
	    waitForReceiveList.add(waitForReceive);
	    }

	mHandler.postDelayed(new Runnable()
	    {

	    @Override
	    public void run()
		{
		// A reply already handled in onReceive set this flag, which prevents a second answer for
		// the same ask.
		if (waitForReceive.isReceive() != true)
		    {
		    EventShutdownAsk shutdownAsk = waitForReceive.getShutdownAsk();

		    Log.w(TAG, "Time out");
		    Log.w(TAG, "    ShutdownAsk[" + shutdownAsk + "]");
		    Log.w(TAG, "Send to Application Represent");
		    Integer ans = AdvopBoolean.TRUE; // Time-out is shutdown ok
		    EventShutdownAns shutdownAns = new EventShutdownAns(shutdownAsk);
		    shutdownAns.setAnsRaw(ans);

		    mApplicationRepresent.recvShutdownAns(shutdownAns);
		    }

		// Remove wait element
		synchronized (waitForReceiveList)
		    {
		    Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
		    while (itr.hasNext())
			{
			WaitForReceive e = itr.next();
			// WaitForReceive does not override equals, so this matches the very object that was
			// added.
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

    @Override
    public void onReceive(Context context, Intent intent)
	{
	int receivedId = getReceivedId(intent);
	WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
	if (waitForReceive != null)
	    {
	    // Every receiver in the ordered broadcast must leave result extras. If none are set, the
	    // entry stays unanswered and the timeout answers it.
	    Bundle extra = getResultExtras(false);
	    if (extra == null)
		{
		Log.e(TAG_RECEIVER, "Extra is not set");
		return;
		}
	    waitForReceive.receive();
	    // Each result-extra key other than ID is taken as the name of an application refusing
	    // shutdown. Example: extras with keys ID, appA and appB give two names, so the answer is
	    // FALSE. Extras holding only ID give none, so the answer is TRUE.
	    String[] ngAppliNameList = getExtraNgAppliNameList(extra);

	    boolean isShutdonwOk;
	    if (ngAppliNameList.length == 0)
		{
		isShutdonwOk = true;
		}
	    else
		{
		isShutdonwOk = false;
		}

	    Log.i(TAG_RECEIVER, "    waitForResult[" + waitForReceive + "]");
	    if (isShutdonwOk)
		{
		Log.i(TAG_RECEIVER, "    Shutdown OK");
		}
	    else
		{
		for (String ngAppliName : ngAppliNameList)
		    {
		    Log.i(TAG_RECEIVER, "    Shutdown NG by [" + ngAppliName + "]");
		    }
		}

	    Log.i(TAG_RECEIVER, "Send to Application Represent");
	    EventShutdownAsk shutdownAsk = waitForReceive.getShutdownAsk();
	    Integer integer = (isShutdonwOk == true) ? AdvopBoolean.TRUE: AdvopBoolean.FALSE;
	    EventShutdownAns shutdownAns = new EventShutdownAns(shutdownAsk);
	    shutdownAns.setAnsRaw(integer);

	    mApplicationRepresent.recvShutdownAns(shutdownAns);
	    }
	}

    /**
     * Returns the first listed entry whose ask has the given ID. It returns null with a warning
     * when none matches, which is the case once the timeout task has removed the entry.
     */
    private WaitForReceive getExtraWaitForReceive(int receivedId)
	{
	WaitForReceive waitForReceive = null;

	synchronized (waitForReceiveList)
	    {
	    Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
	    while (itr.hasNext())
		{
		WaitForReceive ele = itr.next();
		if (ele.getShutdownAsk().getId() == receivedId)
		    {
		    waitForReceive = ele;
		    break;
		    }
		}

	    if (waitForReceive == null)
		{
		Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId + "]");
		}

	    return waitForReceive;
	    }
	}

    /**
     * Only the keys are read. The values stored under them are ignored.
     */
    private String[] getExtraNgAppliNameList(Bundle extra)
	{
	List<String> ngAppliNameList = new ArrayList<>();
	for (String key : extra.keySet())
	    {
	    if (!"ID".equals(key))
		{
		ngAppliNameList.add(key);
		}
	    }

	return ngAppliNameList.toArray(new String[] {});
	}

    /**
     * Pairs an ask with whether a reply was processed. The flag is set in onReceive and read by
     * the timeout task.
     */
    private static class WaitForReceive
        {
        private EventShutdownAsk mShutdownAsk;
        private boolean received;

        WaitForReceive(EventShutdownAsk shutdownAsk)
	    {
	    mShutdownAsk = shutdownAsk;
	    received = false;
	    }

        public EventShutdownAsk getShutdownAsk()
	    {
	    return mShutdownAsk;
	    }

        public boolean isReceive()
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
	    builder.append("mShutdownAsk=");
	    builder.append(mShutdownAsk);
	    builder.append(", ");
	    builder.append("received=");
	    builder.append(received);
	    builder.append("]");
	    return builder.toString();
	    }
        }
    }
