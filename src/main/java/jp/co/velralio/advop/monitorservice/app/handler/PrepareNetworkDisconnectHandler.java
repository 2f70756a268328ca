/*
 * Sends an EventPrepareNetworkDisconnect to other apps as a broadcast carrying only its ID, then
 * reports an EventPrepareNetworkDisconnectAns to the NetworkServer when a reply with that ID
 * arrives or TIME_OUT_MSEC passes. startBroadCastTask wraps the event in a generic WaitForReceive,
 * builds the Intent, lists the entry and queues a timeout task on the shared Handler before
 * returning the Intent. onReceive looks up the entry by ID, marks it received and answers at once.
 * The timeout task answers only entries that are still unmarked, then removes the entry. Both
 * paths build the answer from the original event.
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

import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnect;
import jp.co.velralio.advop.monitorservice.event.EventPrepareNetworkDisconnectAns;
import jp.co.velralio.advop.monitorservice.network.NetworkServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * 以下の場合にこのクラスが代行実施する
 * ・EventPrepareNetworkDisconnect送信：拡張機能からの返事がタイムアウトまでに戻らない場合、EventPrepareNetworkDisconnectAnsで応答する
 * ・EventPrepareNetworkDisconnectAns送信：拡張機能から返事が戻ってきた場合
 */
public class PrepareNetworkDisconnectHandler extends AbstractAppReceiver {

    /**
     * Intent action
     */
    public static final String INTENT_ACTION_PREPARE_NETWORK_DISCONNECT = "jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT";

    /**
     * Time out seconds:millisecond
     */
    private static final int TIME_OUT_MSEC = 2000;
    /**
     * LOCAL_TAG feeds three MonitorUtils helpers: TAG for creation logs, TAG_RECEIVER for
     * onReceive and TAG_HANDLER for the timeout task.
     */
    private static final String LOCAL_TAG = "PreNtwrkDisHndlr";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);
    private static final String TAG_HANDLER = MonitorUtils.getHandlerTag(LOCAL_TAG);

    /**
     * Events still waiting for a reply, in send order. The sending caller, onReceive and the
     * timeout task all use it, so every access locks on the list.
     */
    private List<WaitForReceive<EventPrepareNetworkDisconnect>> waitForReceiveList =
            new LinkedList<WaitForReceive<EventPrepareNetworkDisconnect>>();

    /**
     * Receives every answer, from a reply or from a timeout. The constructor rejects null, so the
     * calls to prepareNetworkDisconnectAns need no check.
     */
    private NetworkServer mApplicationRepresent;

    public PrepareNetworkDisconnectHandler(NetworkServer applicationRepresent, Handler handler) {
        super(handler);
        if (applicationRepresent == null) {
            throw new NullPointerException("On PanelStateResultHandler");
        }
        mApplicationRepresent = applicationRepresent;
    }

    // //--------------------AbstractAppReceiver--------------------
    @Override
    public Intent startBroadCastTask(Object object) {
        // The cast assumes the caller passes an EventPrepareNetworkDisconnect; any other type
        // throws ClassCastException here.
        EventPrepareNetworkDisconnect prepareNetworkDisconnect = (EventPrepareNetworkDisconnect) object;

        // get() on the wrapper later returns this same event, both for its ID and for building the
        // answer.
        WaitForReceive<EventPrepareNetworkDisconnect> waitForReceive =
                WaitForReceive.newInstance(prepareNetworkDisconnect);
        Log.i(TAG, "Created " + waitForReceive + "]");
        Intent intent = createIntent(waitForReceive);
        // The entry is listed before the Intent is returned, so a reply to it can already be
        // matched by ID.
        startTimeOutTask(waitForReceive);
        return intent;
    }

    protected Intent createIntent(WaitForReceive<EventPrepareNetworkDisconnect> waitForReceive) {
        EventPrepareNetworkDisconnect prepareNetworkDisconnect = waitForReceive.get();
        int id = prepareNetworkDisconnect.getId();
        Intent intent = new Intent(INTENT_ACTION_PREPARE_NETWORK_DISCONNECT);
        // Only the ID travels in the Intent. onReceive needs it to find this entry again, and no
        // other field of the event is sent.
        intent.putExtra("ID", id);
        return intent;
    }

    private void startTimeOutTask(final WaitForReceive<EventPrepareNetworkDisconnect> waitForReceive) {
        synchronized (waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }
        // After TIME_OUT_MSEC milliseconds, a disconnect notice that got no reply is answered
        // anyway. The entry is then dropped, so a later reply produces no second answer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A reply that came first has marked the entry and already been answered, so this
                // run only does the cleanup below.
                if (!waitForReceive.isReceive()) {
                    EventPrepareNetworkDisconnect prepareNetworkDisconnect = waitForReceive.get();
                    Log.w(TAG_HANDLER, "Time out");
                    Log.w(TAG_HANDLER, "    prepareNetworkDisconnect[" + prepareNetworkDisconnect + "]");
                    EventPrepareNetworkDisconnectAns prepareNetworkDisconnectAns =
                            new EventPrepareNetworkDisconnectAns(prepareNetworkDisconnect);
                    mApplicationRepresent.prepareNetworkDisconnectAns(prepareNetworkDisconnectAns);
                }
                // Remove the entry from waitForReceiveList once the timeout has elapsed
                synchronized (waitForReceiveList) {
                    // The loop stops at the first match. Each wrapper is added once, by the
                    // startTimeOutTask call that queued this runnable.
                    Iterator<WaitForReceive<EventPrepareNetworkDisconnect>> itr = waitForReceiveList.iterator();
                    for (; itr.hasNext();) {
                        WaitForReceive<EventPrepareNetworkDisconnect> e = itr.next();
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
     * Overrides the base class to return null, so this handler supplies no result Bundle.
     */
    @Override
    public Bundle getResultBundle() {
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //id搾り込み
        int receivedId = getReceivedId(intent);
        // A null here means the ID already timed out or was never listed; the lookup has already
        // logged it.
        WaitForReceive<EventPrepareNetworkDisconnect>  waitForReceive = getExtraWaitForReceive(receivedId);

        if (waitForReceive != null) {
            // Marking before answering keeps the pending timeout task from sending a second answer
            // for the same event.
            waitForReceive.receive();
            Log.i(TAG_RECEIVER, "waitForResult[" + waitForReceive + "]");

            EventPrepareNetworkDisconnect prepareNetworkDisconnect = waitForReceive.get();
            EventPrepareNetworkDisconnectAns prepareNetworkDisconnectAns =
                    new EventPrepareNetworkDisconnectAns(prepareNetworkDisconnect);
            mApplicationRepresent.prepareNetworkDisconnectAns(prepareNetworkDisconnectAns);
        }
    }

    /**
     * Returns the first listed entry whose event has the given ID, or null. Because entries are
     * appended in send order, the oldest wins when IDs repeat.
     */
    private WaitForReceive<EventPrepareNetworkDisconnect> getExtraWaitForReceive(int receivedId) {
        WaitForReceive<EventPrepareNetworkDisconnect> waitForReceive = null;
        synchronized (waitForReceiveList) {
            Iterator<WaitForReceive<EventPrepareNetworkDisconnect>> itr = waitForReceiveList.iterator();
            for (; itr.hasNext();) {
                WaitForReceive<EventPrepareNetworkDisconnect> ele = itr.next();
                if (ele.get().getId() == receivedId) {
                    waitForReceive = ele;
                    break;
                }
            }

            if (waitForReceive == null) {
                Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId + "]");
            }
        }
        return waitForReceive;
    }
}
