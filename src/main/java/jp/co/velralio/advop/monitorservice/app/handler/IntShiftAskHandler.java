/*
 * Asks other applications by ordered broadcast whether an interrupt shift for a stop unit may go
 * ahead, and turns their reply, or the lack of one, into an IntShiftAns for the ResourceServer.
 * startBroadCastTask wraps the EventIntShiftAsk in a WaitForReceive, builds the request Intent
 * from the event's id and raw stop unit, registers the wait and arms a 3000 ms timeout on the
 * inherited mHandler. onReceive finds the wait by id in waitForReceiveList. startBroadCastTask,
 * onReceive and the timeout runnable all touch that list under its own monitor. A reply with
 * extras that arrives in time answers TRUE or FALSE; otherwise the timeout answers -1.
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

import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.IntStopUnitType;
import jp.co.velralio.advop.monitorservice.event.EventIntShiftAsk;
import jp.co.velralio.advop.monitorservice.resource.ResourceServer;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class IntShiftAskHandler extends AbstractAppReceiver {

    private static final String LOCAL_TAG = "IntShftAskHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    public static final String INTENT_ACTION_INT_SHIFT_REQ = "jp.co.velralio.advop.monitorservice.INT_SHIFT_REQ";
    public static final String INTENT_EXTRA_KEY_STOP_UNIT = "STOP_UNIT";
    /**
     * The values sent are enum ordinals, so reordering IntStopUnitType changes the numbers that
     * receivers get for SCANNER and PLOTTER.
     */
    public static final int INTENT_VALUE_SCANNER = IntStopUnitType.SCANNER.ordinal();
    public static final int INTENT_VALUE_PLOTTER = IntStopUnitType.PLOTTER.ordinal();

    /**
     * Pending requests in registration order. Each entry is added before its timeout is posted and
     * is removed only by that timeout runnable, so a reply that arrives after removal is treated
     * as timed out.
     */
    private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();

    /**
     * Pairs one outstanding request with a flag that onReceive sets, so the timeout runnable knows
     * whether an answer was already delivered; equals is Object identity, which the removal loop
     * relies on.
     */
    private static class WaitForReceive {

        private EventIntShiftAsk mIntShiftAsk;
        private boolean received;

        WaitForReceive(EventIntShiftAsk intShiftAsk) {
            this.mIntShiftAsk = intShiftAsk;
            this.received = false;
        }

        public EventIntShiftAsk getIntShiftAsk() {
            return this.mIntShiftAsk;
        }

        public boolean isReceived() {
            return this.received;
        }

        public void receive() {
            this.received = true;
        }

        @Override
        public String toString() {
            return "WaitForReceive[" +
                    "mIntShiftAsk=" + mIntShiftAsk +
                    ", received=" + received +
                    "]";
        }

    }

    private ResourceServer mApplicationRepresent;

    public IntShiftAskHandler(ResourceServer applicationRepresent, Handler handler) {
        super(handler);

        // Both the reply path and the timeout path call the ResourceServer without a null check,
        // so null is rejected here.
        if(applicationRepresent == null) {
            throw new NullPointerException("On PowerModeAskHandler");
        }

        mApplicationRepresent = applicationRepresent;
    }

    @Override
    public Intent startBroadCastTask(Object object) {

        final EventIntShiftAsk intShiftAsk = (EventIntShiftAsk)object;

        // The Intent is only built here and returned; the wait is registered inside
        // startTimeOutTask before the return, so a reply can find its entry.
        final WaitForReceive waitForReceive = createWaitForReceive(intShiftAsk);
        final Intent intent = createIntent(waitForReceive);

        startTimeOutTask(waitForReceive);

        return intent;
    }

    private WaitForReceive createWaitForReceive(EventIntShiftAsk intShiftAsk) {

        final WaitForReceive waitForReceive = new WaitForReceive(intShiftAsk);
        Log.i(TAG, "Create WaitForReceive[" + waitForReceive + "]");

        return waitForReceive;
    }

    protected Intent createIntent(WaitForReceive waitForReceive) {

        final EventIntShiftAsk intShiftAsk = waitForReceive.getIntShiftAsk();
        final int id = intShiftAsk.getId();
        final int stopUnit = intShiftAsk.getStopUnitRaw();
        final Intent intent = new Intent(INTENT_ACTION_INT_SHIFT_REQ);
        // onReceive matches replies to pending waits by this id through getReceivedId.
        intent.putExtra("ID", id);
        intent.putExtra(INTENT_EXTRA_KEY_STOP_UNIT, stopUnit);

        Log.i(TAG, "Send Extra : id[" + id + "], mode[" + stopUnit + "]");

        return intent;
    }

    /**
     * A request left unanswered for this long gets a synthetic answer from the timeout runnable.
     */
    private static final int TIME_OUT_MSEC = 3000;

    private void startTimeOutTask(final WaitForReceive waitForReceive) {

        synchronized(waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }

        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Skipped when onReceive already delivered a result. A reply whose result
                    // extras were null never sets received, so it still ends up here.
                    if(!waitForReceive.isReceived()) {

                        final EventIntShiftAsk intShiftAsk = waitForReceive.getIntShiftAsk();
                        Log.w(TAG, "Time out");
                        Log.w(TAG, "    intShiftAsk     [" + intShiftAsk + "]");

                        final int id = intShiftAsk.getId();
                        final int stopUnit = intShiftAsk.getStopUnitRaw();
                        final IntShiftAns intShiftAns = new IntShiftAns();
                        intShiftAns.setId(id);
                        intShiftAns.setStopUnitRaw(stopUnit);
                        // -1 is the raw result for a timeout, whereas a real reply writes
                        // AdvopBoolean.TRUE or FALSE.
                        intShiftAns.setResultRaw(-1);
                        mApplicationRepresent.recvIntShiftAns(intShiftAns);
                    }

                    // The entry is removed whether or not it was answered. Matching by identity
                    // means that another pending wait with the same id stays registered.
                    synchronized(waitForReceiveList) {
                        Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
                        while(itr.hasNext()) {
                            WaitForReceive e = itr.next();
                            if(e.equals(waitForReceive)) {
                                itr.remove();
                                break;
                            }
                        }
                    }

                }
            }, TIME_OUT_MSEC);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final int receivedId = getReceivedId(intent);

        // Null means no pending entry has this id, for example because its timeout already removed
        // it; the reply is then dropped.
        WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
        if(waitForReceive != null) {
            // With false no empty Bundle is created, so a reply without result extras gives null
            // here.
            final Bundle extra = getResultExtras(false);

            if(extra == null) {
                Log.e(TAG_RECEIVER, "Extra is not set");
                return;
            }

            // Marked before answering, so the pending timeout does not also send a -1 answer.
            waitForReceive.receive();
            sendBroadCastToResourceClient(waitForReceive, extra);
        }

    }

    private WaitForReceive getExtraWaitForReceive(int receivedId) {

        WaitForReceive waitForReceive = null;
        synchronized(waitForReceiveList) {
            Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
            while(itr.hasNext()) {
                WaitForReceive ele = itr.next();
                // If two pending events share an id, the one registered first wins.
                if(ele.getIntShiftAsk().getId() == receivedId) {
                    waitForReceive = ele;
                    break;
                }
            }

            if(waitForReceive == null) {
                Log.w(TAG_RECEIVER, "Received id is time out: id[" + receivedId + "]");
            }

            return waitForReceive;
        }
    }

    private void sendBroadCastToResourceClient(WaitForReceive waitForReceive, final Bundle extra) {

        final String[] ngAppliNameList = getExtraNgAppliNameList(extra);

        final boolean isIntShiftOk;
        // With no refusing names the shift is accepted. For example, extras {ID, STOP_UNIT} give
        // length 0 and TRUE, while {ID, STOP_UNIT, appA} give one name and FALSE.
        if(ngAppliNameList.length == 0) {
            isIntShiftOk = true;
        } else {
            isIntShiftOk = false;
        }

        Log.i(TAG_RECEIVER, "    waitForResult[" + waitForReceive + "]");
        if(isIntShiftOk) {
            Log.i(TAG_RECEIVER, "    IntShift OK");
        } else {
            for(String ngAppliName : ngAppliNameList) {
                Log.i(TAG_RECEIVER, "    IntShift NG by [" + ngAppliName + "]");
            }
        }

        Log.i(TAG_RECEIVER, "Send to Application Represent");

        final EventIntShiftAsk intShiftAsk = waitForReceive.getIntShiftAsk();
        final int id = intShiftAsk.getId();
        final int stopUnit = intShiftAsk.getStopUnitRaw();
        final IntShiftAns intShiftAns = new IntShiftAns();
        intShiftAns.setId(id);
        intShiftAns.setStopUnitRaw(stopUnit);
        // The answer repeats the request's id and raw stop unit, not values taken from the reply
        // extras.
        final Integer bool = (isIntShiftOk) ? AdvopBoolean.TRUE : AdvopBoolean.FALSE;
        intShiftAns.setResultRaw(bool);
        mApplicationRepresent.recvIntShiftAns(intShiftAns);
    }

    /**
     * Every result extra other than the ID and stop unit keys names an application that refused the shift.
     */
    private String[] getExtraNgAppliNameList(final Bundle extra) {

        // Only key names are collected; the values under those keys are never read.
        final List<String> ngAppliNameList = new ArrayList<String>();

        for(String key : extra.keySet()) {
            if("ID".equals(key)) {
                continue;
            }

            if(INTENT_EXTRA_KEY_STOP_UNIT.equals(key)) {
                continue;
            }

            ngAppliNameList.add(key);
        }

        return ngAppliNameList.toArray(new String[0]);
    }

}
