/*
 * Broadcasts a network-disconnect confirmation request built from an
 * EventNetworkDisconnectConfirm, and reports an EventNetworkDisconnectConfirmAns to the
 * NetworkServer once a reply arrives or 5 seconds pass. startBroadCastTask wraps the event,
 * returns an intent carrying the event's own id and posts a timeout on the handler. onReceive
 * looks the id up in waitForReceiveList and marks the entry received. Both paths build the answer
 * from the original event, so the server gets the same kind of answer either way, and the timeout
 * removes the entry afterwards.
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

import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirm;
import jp.co.velralio.advop.monitorservice.event.EventNetworkDisconnectConfirmAns;
import jp.co.velralio.advop.monitorservice.network.NetworkServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class NetworkDisconnectConfirmHandler extends AbstractAppReceiver {

    private static final String LOCAL_TAG = "NtwrkDisCnfmHndlr";

    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);
    private static final String TAG_HANDLER = MonitorUtils.getHandlerTag(LOCAL_TAG);

    public static final String INTENT_ACTION_NETWORK_DISCONNECT_CONFIRM =
            "jp.co.velralio.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM";

    /**
     * Outstanding confirmations, synchronized on the list itself; an entry leaves only when its
     * timeout runs.
     */
    private List<WaitForReceive<EventNetworkDisconnectConfirm>> waitForReceiveList = new LinkedList<>();

    private NetworkServer mApplicationRepresent;

    public NetworkDisconnectConfirmHandler(NetworkServer applicationRepresent, Handler handler) {
        super(handler);
        if (applicationRepresent == null) {
            throw new NullPointerException("On PanelStateResultHandler");
        }
        mApplicationRepresent = applicationRepresent;
    }
    
    @Override
    public Intent startBroadCastTask(Object object) {
        // The argument must be an EventNetworkDisconnectConfirm; its own id, not a generated one,
        // correlates the reply.
        EventNetworkDisconnectConfirm networkDisconnectConfirm = (EventNetworkDisconnectConfirm) object;
        WaitForReceive<EventNetworkDisconnectConfirm> waitForReceive =
                WaitForReceive.newInstance(networkDisconnectConfirm);
        Log.i(TAG, "Created " + waitForReceive + "]");

        Intent intent = createIntent(waitForReceive);
        startTimeOutTask(waitForReceive);
        return intent;
    }

    protected Intent createIntent(WaitForReceive<EventNetworkDisconnectConfirm> waitForReceive) {

        EventNetworkDisconnectConfirm networkDisconnectConfirm = waitForReceive.get();

        Intent intent = new Intent(INTENT_ACTION_NETWORK_DISCONNECT_CONFIRM);
        intent.putExtra("ID", networkDisconnectConfirm.getId());

        return intent;
    }

    /**
     * Passed to postDelayed as milliseconds, so replies are awaited for 5 seconds.
     */
    private static final int TIME_OUT_MSEC = 5000;

    /**
     * Registers the entry before posting the delay so that an early reply can be matched.
     */
    private void startTimeOutTask(final WaitForReceive<EventNetworkDisconnectConfirm> waitForReceive) {

        synchronized (waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }
        
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a reply, an answer is still built from the original event so the server
                // receives one either way.
                if (!waitForReceive.isReceive()) {
                    EventNetworkDisconnectConfirm networkDisconnectConfirm = waitForReceive.get();

                    Log.w(TAG_HANDLER, "Time out");
                    Log.w(TAG_HANDLER, "    networkDisconnectConfirm[" + networkDisconnectConfirm + "]");

                    EventNetworkDisconnectConfirmAns networkDisconnectConfirmAns =
                            new EventNetworkDisconnectConfirmAns(networkDisconnectConfirm);
                    mApplicationRepresent.networkDisconnectConfirmAns(networkDisconnectConfirmAns);
                }

                // Always removes this entry, whether or not a reply came, so later replies with
                // the same id are logged and ignored.
                synchronized (waitForReceiveList) {
                    WaitForReceive<EventNetworkDisconnectConfirm> e;
                    for (Iterator<WaitForReceive<EventNetworkDisconnectConfirm>> itr = waitForReceiveList.iterator(); itr.hasNext();) {
                        e = itr.next();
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
     * Overrides the base class so that this handler supplies no result bundle.
     */
    @Override
    public Bundle getResultBundle() {
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = getReceivedId(intent);

        WaitForReceive<EventNetworkDisconnectConfirm> waitForReceive = getExtraWaitForReceive(id);
        if (waitForReceive == null) {
            return;
        }
        // The reply's result extras are not read: any reply whose id matches counts as a
        // confirmation, and marking it keeps the timeout from sending a second answer.
        waitForReceive.receive();
        Log.i(TAG_RECEIVER, "waitForResult[" + waitForReceive + "]");

        EventNetworkDisconnectConfirm networkDisconnectConfirm = waitForReceive.get();

        EventNetworkDisconnectConfirmAns networkDisconnectConfirmAns =
                new EventNetworkDisconnectConfirmAns(networkDisconnectConfirm);
        mApplicationRepresent.networkDisconnectConfirmAns(networkDisconnectConfirmAns);
    }

    /**
     * Linear search by the wrapped event's id under the list lock; if two pending events share an
     * id, the one added first wins, and null means the id is unknown or already timed out.
     */
    private WaitForReceive<EventNetworkDisconnectConfirm> getExtraWaitForReceive(int id) {

        WaitForReceive<EventNetworkDisconnectConfirm> waitForReceive = null;
        synchronized (waitForReceiveList) {
            WaitForReceive<EventNetworkDisconnectConfirm> ele;
            for (Iterator<WaitForReceive<EventNetworkDisconnectConfirm>> itr = waitForReceiveList.iterator(); itr.hasNext();) {
                ele = itr.next();

                if (ele.get().getId() == id) {
                    waitForReceive = ele;
                    break;
                }
            }
            if (waitForReceive == null) {
                Log.w(TAG_RECEIVER, "Received id is time out: id[" + id + "]");
            }
        }
        return waitForReceive;
    }

}
