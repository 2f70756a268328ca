/*
 * Relays a PowerModeAsk to other apps as a broadcast Intent, then turns either their reply or the
 * lack of one into a PowerModeAns for the PowerServer. startBroadCastTask wraps the ask in a
 * WaitForReceive, builds an Intent carrying its ID, mode and reason, and queues a timeout task on
 * the shared Handler before returning the Intent. onReceive matches a reply to a pending entry by
 * ID, flags that entry as received and answers TRUE unless the result extras name a refusing app.
 * If no reply arrives within TIME_OUT_MSEC, the timeout task answers TRUE itself. Either way the
 * task removes the entry when it runs, so any later reply is only logged.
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

import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * 以下の場合にこのクラスが代行実施する
 * ・PowerModeAsk送信：拡張機能からの返事がタイムアウトまでに戻らない場合、TRUEで応答する
 * ・PowerModeAns送信：拡張機能から返事が戻ってきた場合
 */
public class PowerModeAskHandler extends AbstractAppReceiver {

    /**
     * Time out seconds:millisecond
     */
    private static final int TIME_OUT_MSEC = 2000;
    /**
     * LOCAL_TAG feeds three MonitorUtils helpers, giving one tag for send-side logs, one for
     * onReceive logs and one for logs from the timeout task.
     */
    private static final String LOCAL_TAG = "PwrModeAskHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);
    private static final String TAG_HANDLER = MonitorUtils.getHandlerTag(LOCAL_TAG);

    /**
     * Intent bundle key
     */
    public static final String INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";
    public static final String INTENT_EXTRA_KEY_POWER_MODE = "POWER_MODE";
    public static final String INTENT_EXTRA_KEY_REASON = "REASON";

    public static final String INTENT_ACTION_POWER_MODE_ASK = "jp.co.velralio.advop.monitorservice.POWER_MODE_ASK";

    /**
     * Asks still waiting for a reply, in send order. The caller of startBroadCastTask, onReceive
     * and the timeout task all read or change this list, so every access locks on the list itself.
     */
    private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();

    /**
     * Receives every PowerModeAns this handler builds, from a reply or from a timeout. The
     * constructor rejects null, so later calls need no check.
     */
    private PowerServer mApplicationRepresent;

    public PowerModeAskHandler(PowerServer applicationRepresent, Handler handler) {
        super(handler);
        if (applicationRepresent == null) {
            throw new NullPointerException("On PowerModeAskHandler");
        }
        mApplicationRepresent = applicationRepresent;
    }

    // //--------------------AbstractAppReceiver--------------------
    @Override
    public Intent startBroadCastTask(Object object) {
        // The cast assumes the caller passes a PowerModeAsk; any other type throws
        // ClassCastException here.
        PowerModeAsk powerModeAsk = (PowerModeAsk) object;
        WaitForReceive waitForReceive = createWaitForReceive(powerModeAsk);
        Intent intent = createIntent(waitForReceive);
        // The entry is listed and its timeout queued before the Intent is returned, so it is
        // already findable by ID when a reply to that Intent comes back.
        startTimeOutTask(waitForReceive);
        return intent;
    }

    private WaitForReceive createWaitForReceive(PowerModeAsk powerModeAsk) {
        WaitForReceive waitForReceive = new WaitForReceive(powerModeAsk);
        Log.i(TAG, "Created " + waitForReceive + "]");
        return waitForReceive;
    }

    protected Intent createIntent(WaitForReceive waitForReceive) {
        PowerModeAsk powerModeAsk = waitForReceive.getPowerModeAsk();
        int id                  = powerModeAsk.getId();
        int modeRaw             = powerModeAsk.getSaveModeRaw();
        int reason              = powerModeAsk.getReasonRaw();
        Intent intent = new Intent(INTENT_ACTION_POWER_MODE_ASK);

        // The ID extra is what ties a reply to this entry: onReceive compares the received id with
        // getId() of each pending ask.
        intent.putExtra("ID", id);
        intent.putExtra(INTENT_EXTRA_KEY_POWER_MODE, modeRaw);
        intent.putExtra(INTENT_EXTRA_KEY_REASON, reason);

        Log.i(TAG, "Send Extra : id[" + id + "]"
                + ", power_mode[" + modeRaw + "]"
                + ", reason[" + reason      + "]");
        return intent;
    }

    private void startTimeOutTask(final WaitForReceive waitForReceive) {
        synchronized (waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }
        // postDelayed runs this check on the Handler's thread about 2000 ms (2 s) later, whether
        // or not a reply has come in.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a reply came first, the received flag is already set and the answer already
                // sent, so only unanswered asks get the default. TRUE here matches what onReceive
                // sends when no app names itself as refusing.
                if (!waitForReceive.isReceive()) {
                    PowerModeAsk powerModeAsk = waitForReceive.getPowerModeAsk();
                    Log.w(TAG_HANDLER, "Time out");
                    Log.w(TAG_HANDLER, "    PowerModeAsk[" + powerModeAsk + "]");
                    Log.w(TAG_HANDLER, "Send to Application Represent");
                    PowerModeAns powerModeAns = new PowerModeAns(powerModeAsk);
                    powerModeAns.setAnsRaw(AdvopBoolean.TRUE);
                    mApplicationRepresent.recvPowerModeAns(powerModeAns);
                }
                // Remove the entry from waitForReceiveList once the timeout has elapsed
                synchronized (waitForReceiveList) {
                    // WaitForReceive does not override equals, so this matches only the very
                    // object added in startTimeOutTask. That object is added once, so the loop can
                    // stop at the first hit.
                    Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
                    for (; itr.hasNext();) {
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

    @Override
    public void onReceive(Context context, Intent intent) {
        //id搾り込み
        int receivedId = getReceivedId(intent);
        WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
        if (waitForReceive != null) {
            // Setting the flag keeps the pending timeout task from sending a second answer. The
            // entry stays listed until that task removes it.
            waitForReceive.receive();
            // Passing true asks for an empty Bundle to be created when no result extras were set,
            // so the lookup below always has a Bundle to read.
            Bundle extra = getResultExtras(true);
            String ngAppliName = getExtraNgAppliName(extra);
            // A responder vetoes by putting its name under RESPONCE_APPLI_NAME. For example, no
            // such key gives null and an answer of TRUE, while a name such as "X" gives FALSE.
            boolean isPanelOffOk = (ngAppliName == null);
            Log.i(TAG_RECEIVER, "waitForResult[" + waitForReceive + "]");

            if (isPanelOffOk) {
                Log.i(TAG_RECEIVER, "OK");
            } else {
                Log.i(TAG_RECEIVER, "NG by [" + ngAppliName + "]");
            }

            Log.i(TAG_RECEIVER, "Send to Application Represent");

            PowerModeAsk powerModeAsk = waitForReceive.getPowerModeAsk();
            PowerModeAns powerModeAns = new PowerModeAns(powerModeAsk);
            powerModeAns.setAnsRaw(isPanelOffOk ? AdvopBoolean.TRUE : AdvopBoolean.FALSE);
            mApplicationRepresent.recvPowerModeAns(powerModeAns);
        }
    }

    /**
     * Returns the first listed entry whose ask has the given ID, or null. Entries are appended in
     * send order, so if two pending asks share an ID the older one is returned.
     */
    private WaitForReceive getExtraWaitForReceive(int receivedId) {
        WaitForReceive waitForReceive = null;
        synchronized (waitForReceiveList) {
            Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
            for (; itr.hasNext();) {
                WaitForReceive ele = itr.next();
                if (ele.getPowerModeAsk().getId() == receivedId) {
                    waitForReceive = ele;
                    break;
                }
            }

            // A miss is logged as a timeout because timed-out entries are the ones removed from
            // the list. An ID never sent from here ends up on this path too.
            if (waitForReceive == null) {
                Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId + "]");
            }
        }
        return waitForReceive;
    }

    private String getExtraNgAppliName(Bundle extra) {
        String appliName = extra.getString(INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME);
        return appliName;
    }

    /**
     * Pairs one ask with a flag telling whether its reply has arrived. onReceive sets the flag and
     * the timeout task reads it.
     */
    private static class WaitForReceive {
        private PowerModeAsk mPowerModeAsk;
        private boolean received;

        WaitForReceive(PowerModeAsk powerModeAsk) {
            this.mPowerModeAsk = powerModeAsk;
            this.received = false;
        }

        public PowerModeAsk getPowerModeAsk() {
            return mPowerModeAsk;
        }

        public void receive() {
            received = true;
        }

        public boolean isReceive() {
            return received;
        }

        @Override
        public String toString() {
            return "WaitForReceive[powerModeAsk=" + mPowerModeAsk + ", received=" + received + "]";
        }

    }

}
