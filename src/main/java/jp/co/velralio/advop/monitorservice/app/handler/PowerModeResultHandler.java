/*
 * Broadcasts a PowerModeResult to other apps and reports a PowerModeResultAns to the PowerServer
 * once a reply comes back or TIME_OUT_MSEC passes. startBroadCastTask wraps the result in a
 * WaitForReceive, packs its ID, mode, reason, result flag and four status values into an Intent,
 * and queues a timeout task on the shared Handler before handing the Intent back. onReceive finds
 * the pending entry by the reply's ID, marks it received and sends the answer. The timeout task
 * answers only entries that are still unmarked. Entries leave waitForReceiveList only when their
 * timeout task runs, so replies that arrive after that are only logged.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.co.velralio.advop.cats.resources.command.PowerModeResult;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.monitorservice.power.PowerServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * 以下の場合にこのクラスが代行実施する
 * ・PowerModeResult送信：拡張機能からの返事がタイムアウトまでに戻らない場合、PowerModeResultAnsで応答する
 * ・PowerModeResultAns送信：拡張機能から返事が戻ってきた場合
 */
public class PowerModeResultHandler extends AbstractAppReceiver {

    /**
     * Intent action
     */
    public static final String INTENT_ACTION_POWER_MODE_RESULT = "jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT";

    /**
     * Intent bundle key
     */
    public static final String INTENT_EXTRA_KEY_POWER_MODE = "POWER_MODE";
    public static final String INTENT_EXTRA_KEY_REASON = "REASON";
    public static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
    public static final String INTENT_EXTRA_KEY_OP_PANEL = "OP_PANEL";
    public static final String INTENT_EXTRA_KEY_PLT_ENG_STAT = "PLT_ENG_STAT";
    public static final String INTENT_EXTRA_KEY_RAPI_COMM_STAT = "RAPI_COMM_STAT";
    public static final String INTENT_EXTRA_KEY_PROHIBIT_JOB = "PROHIBIT_JOB";

    public static final boolean INTENT_RESULT_TRUE = true;
    public static final boolean INTENT_RESULT_FALSEE = false;

    /**
     * Modes are sent as enum ordinals, so reordering PowerMode.AdvopPowerMode changes these
     * numbers. The value named PANEL_OFF is taken from PANEL_SLEEP.
     */
    public static final int INTENT_VALUE_PANEL_ON = PowerMode.AdvopPowerMode.PANEL_ON.ordinal();
    public static final int INTENT_VALUE_PANEL_OFF = PowerMode.AdvopPowerMode.PANEL_SLEEP.ordinal();

    /**
     * Time out seconds:millisecond
     */
    private static final int TIME_OUT_MSEC = 2000;
    /**
     * Only two tags are derived here. TAG covers both the send path and the timeout task, and
     * TAG_RECEIVER covers onReceive.
     */
    private static final String LOCAL_TAG = "PwrModeResHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    /**
     * Results still waiting for a reply, in send order. The sending caller, onReceive and the
     * timeout task all touch it, so every access locks on the list.
     */
    private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();

    /**
     * Receives every PowerModeResultAns, from a reply or from a timeout. The constructor rejects
     * null, so later calls need no check.
     */
    private PowerServer mApplicationRepresent;

    public PowerModeResultHandler(PowerServer applicationRepresent, Handler handler) {
        super(handler);
        if (applicationRepresent == null) {
            throw new NullPointerException("On PowerModeResultHandler");
        }
        mApplicationRepresent = applicationRepresent;
    }

    // //--------------------AbstractAppReceiver--------------------
    @Override
    public Intent startBroadCastTask(Object object) {
        // The cast assumes the caller passes a PowerModeResult; any other type throws
        // ClassCastException here.
        PowerModeResult powerModeResult = (PowerModeResult) object;
        WaitForReceive waitForReceive = createWaitForReceive(powerModeResult);
        Intent intent = createIntent(waitForReceive);
        // Listing the entry and queueing its timeout before returning the Intent means a reply to
        // that Intent can already be matched by ID.
        startTimeOutTask(waitForReceive);
        return intent;
    }

    private WaitForReceive createWaitForReceive(PowerModeResult powerModeResult) {
        WaitForReceive waitForReceive = new WaitForReceive(powerModeResult);
        Log.i(TAG, "Created " + waitForReceive);
        return waitForReceive;
    }

    protected Intent createIntent(WaitForReceive waitForReceive) {
        PowerModeResult powerModeResult = waitForReceive.getPowerModeResult();
        int id                  = powerModeResult.getId();
        int modeRaw             = powerModeResult.getSaveModeRaw();
        // RESULT is the only boolean extra and the rest are ints, so a receiver has to read each
        // one with the getter of the matching type.
        boolean result          = powerModeResult.getResult();
        int reasonRaw           = powerModeResult.getReasonRaw();
        int opPanelRaw          = powerModeResult.getOpPanel();
        int pltEngStatRaw       = powerModeResult.getPltEngStat();
        int rapiCommStatRaw     = powerModeResult.getRapiCommStat();
        int prohibitJobRaw      = powerModeResult.getProhibitjob();

        Intent intent = new Intent(INTENT_ACTION_POWER_MODE_RESULT);
        // The ID goes under the literal key "ID", the same key the other handlers use. onReceive
        // compares it with getId() to match a reply.
        intent.putExtra("ID", id);
        intent.putExtra(INTENT_EXTRA_KEY_POWER_MODE, modeRaw);
        intent.putExtra(INTENT_EXTRA_KEY_REASON, reasonRaw);
        intent.putExtra(INTENT_EXTRA_KEY_RESULT, result);
        intent.putExtra(INTENT_EXTRA_KEY_OP_PANEL, opPanelRaw);
        intent.putExtra(INTENT_EXTRA_KEY_PLT_ENG_STAT, pltEngStatRaw);
        intent.putExtra(INTENT_EXTRA_KEY_RAPI_COMM_STAT, rapiCommStatRaw);
        intent.putExtra(INTENT_EXTRA_KEY_PROHIBIT_JOB, prohibitJobRaw);

        Log.i(TAG, "Send Extra : id[" + id + "]"
                + ", modeRaw[" + modeRaw + "]"
                + ", reason[" + reasonRaw + "]"
                + ", result[" + result + "]"
                + ", opPanelRaw[" + opPanelRaw + "]"
                + ", pltEngStatRaw[" + pltEngStatRaw + "]"
                + ", rapiCommStatRaw[" + rapiCommStatRaw + "]"
                + ", prohibitJobRaw[" + prohibitJobRaw + "]");
        return intent;
    }

    private void startTimeOutTask(final WaitForReceive waitForReceive) {
        synchronized (waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }
        // After TIME_OUT_MSEC milliseconds, an unacknowledged result is answered as if
        // acknowledged. The answer carries no content besides the original result, so timing out
        // and replying yield the same kind of message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onReceive sets this flag when a reply arrives. If it is set, the answer has
                // already been sent and this run only removes the entry.
                if (!waitForReceive.isReceived()) {
                    PowerModeResult powerModeResult = waitForReceive.getPowerModeResult();
                    Log.w(TAG, "Time out");
                    Log.w(TAG, "    PowerModeResult[" + powerModeResult + "]");
                    Log.w(TAG, "Send to Application Represent");
                    PowerModeResultAns powerModeResultAns = new PowerModeResultAns(powerModeResult);
                    mApplicationRepresent.recvPowerModeResultAns(powerModeResultAns);
                }
                // Remove the entry from waitForReceiveList once the timeout has elapsed
                synchronized (waitForReceiveList) {
                    // WaitForReceive does not override equals, so this matches only the object
                    // added in startTimeOutTask. That object is added once, so the loop stops at
                    // the first hit.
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

    /**
     * synchronized locks this handler, so two replies are handled one at a time. The list lookup
     * still takes the list's own lock, which is the lock the timeout task uses.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        //id搾り込み
        int receivedId = getReceivedId(intent);
        WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
        if (waitForReceive != null) {
            // Marking the entry before answering keeps the timeout task, which checks this flag,
            // from sending a second answer.
            waitForReceive.receive();
            Log.i(TAG_RECEIVER, "Receive PowerModeResult:ID[" + receivedId + "]");
            Log.i(TAG_RECEIVER, "waitForResult[" + waitForReceive + "]");

            PowerModeResult powerModeResult = waitForReceive.getPowerModeResult();
            // The answer is built from the stored result, just as on timeout, so the reply
            // Intent's contents never reach the PowerServer.
            PowerModeResultAns powerModeResultAns = new PowerModeResultAns(powerModeResult);

            mApplicationRepresent.recvPowerModeResultAns(powerModeResultAns);
        }
    }

    /**
     * Returns the first listed entry whose result has the given ID, or null. Entries are appended
     * in send order, so with duplicate IDs the older pending one wins.
     */
    private WaitForReceive getExtraWaitForReceive(int receivedId) {
        WaitForReceive waitForReceive = null;
        synchronized (waitForReceiveList) {
            Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
            for (; itr.hasNext();) {
                WaitForReceive ele = itr.next();
                if (ele.getPowerModeResult().getId() == receivedId) {
                    waitForReceive = ele;
                    break;
                }
            }

            // Timed-out entries are the ones removed, hence the log text. An ID never sent from
            // here ends up on this path too.
            if (waitForReceive == null) {
                Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId + "]");
            }
        }
        return waitForReceive;
    }

    /**
     * Pairs one result with a flag telling whether its reply has arrived. onReceive sets the flag
     * and the timeout task reads it.
     */
    private static class WaitForReceive {
        private PowerModeResult mPowerModeResult;
        private boolean received;

        WaitForReceive(PowerModeResult powerModeResult) {
            this.mPowerModeResult = powerModeResult;
            this.received = false;
        }

        public PowerModeResult getPowerModeResult() {
            return mPowerModeResult;
        }

        public boolean isReceived() {
            return received;
        }

        public void receive() {
            received = true;
        }

        @Override
        public String toString() {
            return "WaitForReceive[powerModeResult=" + mPowerModeResult + ", received=" + received + "]";
        }

    }

}
