/*
 * Requests media slot availability for SD or USB by ordered broadcast and hands the result to the
 * ApplicationManager. startBroadCastTask picks the request action and reply key from the media
 * path, issues a fresh numeric id, registers a WaitForReceive and arms a 60000 ms timeout.
 * onReceive matches the reply by id and reports an EventMediaSlotInfoAns. If the timeout comes
 * first, an EventNotifyMediaSlotInfo with false is sent instead. mMediaPath, mIntentAction and
 * mIntentKey are handler fields; each request overwrites them and both later paths read them.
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
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaSlotInfoAsk;
import jp.co.velralio.advop.monitorservice.event.EventNotifyMediaSlotInfo;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class MediaSlotInfoAskHandler extends AbstractAppReceiver {

    private static final String LOCAL_TAG = "MediaSlotInfoAskHndl";
    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    public static final String INTENT_ACTION_GET_SD_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_SD_SLOT_INFO";
    public static final String INTENT_EXTRA_KEY_SD_SLOT_INFO = "SD_SLOT_INFO";
    public static final String INTENT_ACTION_GET_USB_SLOT_INFO = "jp.co.velralio.advop.settings2.GET_USB_SLOT_INFO";
    public static final String INTENT_EXTRA_KEY_USB_SLOT_INFO = "USB_SLOT_INFO";

    private List<WaitForReceive> waitForReceiveList = new LinkedList<WaitForReceive>();

    private static class WaitForReceive {

        private int id;
        private boolean received;

        WaitForReceive(int id) {
            this.id = id;
            this.received = false;
        }

        public int getId() {
            return this.id;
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
                    "received=" + received +
                    "]";
        }

    }

    private ApplicationManager mApplicationRepresent;
    private String mMediaPath;
    /**
     * The SD defaults give the first request an action and a key even when its path matches
     * neither media type.
     */
    private String mIntentAction = INTENT_ACTION_GET_SD_SLOT_INFO;
    private String mIntentKey = INTENT_EXTRA_KEY_SD_SLOT_INFO;

    public MediaSlotInfoAskHandler(ApplicationManager applicationRepresent, Handler handler) {
        super(handler);

        if(applicationRepresent == null) {
            throw new NullPointerException("On MediaUsedByAskHandler");
        }

        mApplicationRepresent = applicationRepresent;
    }

    @Override
    public Intent startBroadCastTask(Object object) {

        final EventMediaSlotInfoAsk eventMediaSlotInfoAsk = (EventMediaSlotInfoAsk) object;
        mMediaPath = eventMediaSlotInfoAsk.getMediaPath();

        // Only an exact match with a type's path switches action and key. An unrecognised path is
        // only logged, and the values from the previous request (SD at first) stay in place.
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mMediaPath)) {
            mIntentAction = INTENT_ACTION_GET_SD_SLOT_INFO;
            mIntentKey = INTENT_EXTRA_KEY_SD_SLOT_INFO;
        } else if (MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mMediaPath)) {
            mIntentAction = INTENT_ACTION_GET_USB_SLOT_INFO;
            mIntentKey = INTENT_EXTRA_KEY_USB_SLOT_INFO;
        } else {
            Log.e(TAG_RECEIVER, "Invalid Media Path:" + mMediaPath);
        }

        final WaitForReceive waitForReceive = createWaitForReceive();
        final Intent intent = createIntent(waitForReceive);

        startTimeOutTask(waitForReceive);

        return intent;
    }

    private WaitForReceive createWaitForReceive() {

        final int id = getId();
        final WaitForReceive waitForReceive = new WaitForReceive(id);
        Log.i(TAG, "Create WaitForReceive[" + waitForReceive + "]");

        return waitForReceive;
    }

    /**
     * Static, so every instance draws from one sequence. Issued ids run from 1 to
     * Integer.MAX_VALUE - 1.
     */
    static int nextId = 1;
    int getId() {
        final int id = nextId;

        ++nextId;
        // Example: when nextId is MAX_VALUE - 1, that value is returned and the increment reaches
        // MAX_VALUE, which resets nextId to 1. MAX_VALUE is never issued, and neither is 0.
        if (nextId >= Integer.MAX_VALUE) {
            nextId = 1;
        }

        return id;
    }

    protected Intent createIntent(WaitForReceive waitForReceive) {

        final Intent intent = new Intent(mIntentAction);
        final int id = waitForReceive.getId();
        // Only the id travels with the request; the action alone tells which media is meant.
        intent.putExtra("ID", id);

        return intent;
    }

    /**
     * Replies get 60000 ms before the slot is reported as unusable.
     */
    private static final int TIME_OUT_MSEC = 60000;

    private void startTimeOutTask(final WaitForReceive waitForReceive) {

        synchronized (waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }

        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!waitForReceive.isReceived()) {

                        final int id = waitForReceive.getId();
                        Log.w(TAG, "Time out");
                        Log.w(TAG, "    id[" + id + "]");

                        // On timeout the result goes through recvNotifyMediaSlotInfo, not
                        // recvMediaSlotInfoAns, and carries the handler's current mMediaPath.
                        final EventNotifyMediaSlotInfo notifyMediaSlotInfo = new EventNotifyMediaSlotInfo(
                                mMediaPath, false);
                        mApplicationRepresent.recvNotifyMediaSlotInfo(notifyMediaSlotInfo);
                    }

                    // The entry is removed by identity whether or not a reply came, which closes
                    // the window for late replies.
                    synchronized (waitForReceiveList) {
                        Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
                        while (itr.hasNext()) {
                            WaitForReceive e = itr.next();
                            if (e.equals(waitForReceive)) {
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

        WaitForReceive waitForReceive = getExtraWaitForReceive(receivedId);
        if (waitForReceive != null) {
            // A reply without result extras is dropped before receive(), so the timeout still
            // sends its false notification.
            final Bundle extra = getResultExtras(false);

            if (extra == null) {
                Log.e(TAG_RECEIVER, "Extra is not set");
                return;
            }

            waitForReceive.receive();

            boolean canUseMediaSlot = false;
            // A result code other than 0 counts as unusable. With 0, a missing key also reads as
            // false, because Bundle.getBoolean defaults to false.
            if (getResultCode() == 0) {
                canUseMediaSlot = extra.getBoolean(mIntentKey);
            } else {
                Log.w(TAG_RECEIVER, "Cant get SD/USB_SLOT_INFO from Settings2");
            }

            Log.i(TAG_RECEIVER, "ID[" + receivedId + "]");
            Log.i(TAG_RECEIVER, "canUseMediaSlot[" + canUseMediaSlot + "]");

            final EventMediaSlotInfoAns mediaSlotInfoAns = new EventMediaSlotInfoAns(canUseMediaSlot, mMediaPath);
            mApplicationRepresent.recvMediaSlotInfoAns(mediaSlotInfoAns);
        }

    }

    private WaitForReceive getExtraWaitForReceive(int receivedId) {

        WaitForReceive waitForReceive = null;
        synchronized(waitForReceiveList) {
            Iterator<WaitForReceive> itr = waitForReceiveList.iterator();
            while(itr.hasNext()) {
                WaitForReceive ele = itr.next();
                // Takes the first match in registration order; ids from getId stay distinct until
                // the counter wraps.
                if(ele.getId() == receivedId) {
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

    private int getExtraUsedBy(final Bundle extra, final String reqAppName) {
        final int usedByOrd = extra.getInt(reqAppName, MediaUsedByType.CHEETAH.ordinal());
        return usedByOrd;
    }
}
