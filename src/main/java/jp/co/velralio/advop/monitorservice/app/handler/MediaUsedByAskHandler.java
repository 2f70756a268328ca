/*
 * Broadcasts an ask for which app is using the SD card or USB memory, and turns the reply, or the
 * lack of one, into an EventMediaUsedByAns for the ApplicationManager. startBroadCastTask picks
 * the action from the media path, registers a WaitForReceive with a fresh id, returns an intent
 * carrying that id and schedules a 2-second timeout on the handler. onReceive matches the reply's
 * id against waitForReceiveList, marks the entry received and reports the foreground app's entry
 * from the result bundle. If no reply marked the entry, the timeout reports a NO_RESPONCE answer,
 * and in either case it removes the entry. Access to the list is synchronized on the list itself.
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
import jp.co.velralio.advop.monitorservice.event.EventMediaUsedByAns;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class MediaUsedByAskHandler extends AbstractAppReceiver {

    private static final String LOCAL_TAG = "MediaUsedByAskHndl";

    private static final String TAG = MonitorUtils.getTag(LOCAL_TAG);
    private static final String TAG_RECEIVER = MonitorUtils.getReceiverTag(LOCAL_TAG);

    public static final String INTENT_ACTION_MEDIA_SD_MOUNT_ASK =
            "jp.co.velralio.advop.monitorservice.MEDIA_SD_MOUNT_ASK";

    public static final String INTENT_ACTION_MEDIA_USB_MOUNT_ASK =
            "jp.co.velralio.advop.monitorservice.MEDIA_USB_MOUNT_ASK";

    /**
     * Pairs a request id with a flag that onReceive sets and the timeout reads to decide whether
     * to report a NO_RESPONCE answer.
     */
    private static class WaitForReceive {

        private int id;
        private boolean received;

        WaitForReceive(int id) {
            this.id = id;
            received = false;
        }

        public int getId() {
            return id;
        }

        public boolean isReceived() {
            return received;
        }

        public void receive() {
            this.received = true;
        }

        public String toString() {
            return "WaitForReceive[received=" + received + "]";
        }

    }

    /**
     * Static, so it is shared by all instances; the first id handed out is 1.
     */
    static int nextId = 1;

    /**
     * Returns the current counter and advances it, wrapping back to 1 once it reaches
     * Integer.MAX_VALUE, so ids run from 1 to Integer.MAX_VALUE - 1: with nextId at
     * Integer.MAX_VALUE - 1 that value is returned and the counter resets to 1.
     */
    int getId() {
        int id = nextId;
        ++nextId;
        if (nextId >= Integer.MAX_VALUE) {
            nextId = 1;
        }
        return id;
    }

    /**
     * Outstanding requests; entries are added when a broadcast starts and removed only by their
     * timeout, so a reply can match its entry for the whole timeout window.
     */
    private List<WaitForReceive> waitForReceiveList = new LinkedList<>();

    private ApplicationManager mApplicationRepresent;

    public MediaUsedByAskHandler(ApplicationManager applicationRepresent,
            Handler handler) {
        super(handler);
        if (applicationRepresent == null) {
            throw new NullPointerException(
                    "On MediaUsedByAskHandler");
        }
        mApplicationRepresent = applicationRepresent;
    }

    /**
     * Set by startBroadCastTask and read by createIntent, the timeout and onReceive when they
     * build the intent or the answer.
     */
    private String mIntentAction = INTENT_ACTION_MEDIA_SD_MOUNT_ASK;
    private String mMediaPath;

    @Override
    public Intent startBroadCastTask(Object object) {
        // The object must be a String path; an unrecognized path is only logged, and the action
        // chosen by the previous call (SD card at first) is kept.
        mMediaPath = (String) object;
        if (MediaControllerWrapper.Type.SD_CARD.getPath().equals(mMediaPath)) {
            mIntentAction = INTENT_ACTION_MEDIA_SD_MOUNT_ASK;
        } else if (MediaControllerWrapper.Type.USB_MEMORY.getPath().equals(mMediaPath)) {
            mIntentAction = INTENT_ACTION_MEDIA_USB_MOUNT_ASK;
        } else {
            Log.e(TAG_RECEIVER, "Invalid Media Path:" + mMediaPath);
        }
        // The entry is created before the intent so the intent can carry its id, and
        // startTimeOutTask registers it before the intent is returned for sending.
        WaitForReceive waitForReceive = createWaitForReceive();
        Intent intent = createIntent(waitForReceive);
        startTimeOutTask(waitForReceive);
        return intent;
    }

    private WaitForReceive createWaitForReceive() {

        int id = getId();
        WaitForReceive waitForReceive = new WaitForReceive(id);
        Log.i(TAG, "Create WaitForReceive[" + waitForReceive + "]");
        return waitForReceive;
    }

    protected Intent createIntent(WaitForReceive waitForReceive) {
        Intent intent = new Intent(mIntentAction);
        int id = waitForReceive.getId();
        // The reply is matched back to its request through this ID extra.
        intent.putExtra("ID", id);

        return intent;
    }

    /**
     * Used as milliseconds by postDelayed, so the timeout is 2 seconds.
     */
    private static final int TIME_OUT_MSEC = 2000;

    /**
     * Adds the entry to the list before posting the delay so that a reply arriving early can find
     * it.
     */
    private void startTimeOutTask(WaitForReceive waitForReceive) {
        synchronized (waitForReceiveList) {
            waitForReceiveList.add(waitForReceive);
        }
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No reply marked this entry within the timeout, so a placeholder answer is
                    // sent with app name NO_RESPONCE and the CHEETAH ordinal as the used-by value.
                    if (!waitForReceive.isReceived()) {
                        int id = waitForReceive.getId();

                        Log.w(TAG, "Time out");
                        Log.w(TAG, "    id[" + id + "]");

                        EventMediaUsedByAns mediaUsedByAns = new EventMediaUsedByAns();
                        mediaUsedByAns.setId(id);
                        mediaUsedByAns.setAppName("NO_RESPONCE");
                        mediaUsedByAns.setMediaPath(mMediaPath);
                        mediaUsedByAns.setUsedByRaw(MediaUsedByType.CHEETAH.ordinal());

                        mApplicationRepresent.recvMediaUsedByAns(mediaUsedByAns);
                    }

                    // Runs whether or not a reply came and removes this exact entry;
                    // WaitForReceive does not override equals, so this is an identity match.
                    synchronized (waitForReceiveList) {
                        WaitForReceive e;
                        for (Iterator<WaitForReceive> itr = waitForReceiveList.iterator(); itr
                                .hasNext();) {
                            e = itr.next();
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
        // Replies whose id has no entry, because it already timed out or is unknown, are dropped
        // after getExtraWaitForReceive logs them.
        int id = getReceivedId(intent);

        WaitForReceive waitForReceive = getExtraWaitForReceive(id);
        if (waitForReceive == null) {
            return;
        }
        // The result bundle is created by the replying receivers; without one the reply is treated
        // as a protocol error and left to the timeout.
        Bundle extra = getResultExtras(false);
        if (extra == null) {
            Log.e(TAG_RECEIVER, "Extra is not set");
            return;
        }
        // Marking the entry received stops the pending timeout from sending its NO_RESPONCE
        // answer; the entry itself stays until the timeout removes it.
        waitForReceive.receive();

        // Defaults kept when the foreground app has no key in the bundle: for a bundle with key A
        // mapped to 2, foreground app A gives appName A and usedBy 2, while foreground app B gives
        // NO_RESPONCE and -1.
        String appName = "NO_RESPONCE";
        int usedBy = -1;

        String foregroundAppName = mApplicationRepresent.getForegroundAppName();
        boolean hasTheAppInRes = hasForegroundAppNamem(extra, foregroundAppName);
        if (hasTheAppInRes) {

            appName = foregroundAppName;
            usedBy = getExtraUsedBy(extra, foregroundAppName);
        }

        Log.i(TAG_RECEIVER, "ID[" + id + "]");
        Log.i(TAG_RECEIVER, "AppName[" + appName + "]");
        Log.i(TAG_RECEIVER, "UsedBy [" + usedBy + "]");

        EventMediaUsedByAns mediaUsedByAns = new EventMediaUsedByAns();
        mediaUsedByAns.setId(id);
        mediaUsedByAns.setAppName(appName);
        mediaUsedByAns.setMediaPath(mMediaPath);
        mediaUsedByAns.setUsedByRaw(usedBy);

        mApplicationRepresent.recvMediaUsedByAns(mediaUsedByAns);
    }

    /**
     * Linear search of the outstanding list by id, under the list's lock; returns null if the id
     * is absent.
     */
    private WaitForReceive getExtraWaitForReceive(int id) {

        WaitForReceive waitForReceive = null;
        synchronized (waitForReceiveList) {
            WaitForReceive ele;
            for (Iterator<WaitForReceive> itr = waitForReceiveList.iterator(); itr.hasNext();) {
                ele = itr.next();
                if (ele.getId() == id) {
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

    /**
     * Logs every key with its int value (Bundle.getInt gives 0 for a value that is not an int) and
     * reports whether the bundle has a key equal to the foreground app name.
     */
    private boolean hasForegroundAppNamem(Bundle extra, String foregroundAppNmae) {
        Log.i(TAG_RECEIVER, "Now ForegroundAppNmae[" + foregroundAppNmae + "]");
        for (String appName : extra.keySet()) {
            Log.i(TAG_RECEIVER, "Req App[" + appName + "], Use By[" + extra.getInt(appName) + "]");
        }
        return extra.containsKey(foregroundAppNmae);
    }

    /**
     * Called only after the key is known to exist, so the CHEETAH default is returned only when
     * the stored value is not an int.
     */
    private int getExtraUsedBy(Bundle extra, String reqAppName) {
        return extra.getInt(reqAppName, MediaUsedByType.CHEETAH.ordinal());
    }

}
