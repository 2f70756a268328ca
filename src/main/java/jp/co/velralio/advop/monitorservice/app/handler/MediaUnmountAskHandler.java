/*
 * Asks by ordered broadcast whether a media unmount may go ahead, and turns the reply into an
 * EventMediaUnmountAns for the ApplicationManager. createIntent stores the ask in mMediaUnmountAsk
 * and builds the request, and onReceive reads that stored ask to fill in the answer. createIntent
 * must therefore run before a reply arrives, and every reply is answered with the ask stored last.
 * There is no id matching or timeout here.
 */
package jp.co.velralio.advop.monitorservice.app.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import jp.co.velralio.advop.monitorservice.app.ApplicationManager;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAns;
import jp.co.velralio.advop.monitorservice.event.EventMediaUnmountAsk;
import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;
import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

public class MediaUnmountAskHandler extends BroadcastReceiver {
    public static final String INTENT_ACTION_MEDIA_UNMOUNT_ASK =
            "jp.co.velralio.advop.monitorservice.MEDIA_UNMOUNT_ASK";
    public static final String INTENT_EXTRA_KEY_MEDIA_TYPE = "MEDIA_TYPE";
    public static final int INTENT_EXTRA_VALUE_MEDIA_TYPE_SD = 0;
    public static final int INTENT_EXTRA_VALUE_MEDIA_TYPE_USB = 1;
    public static final String INTENT_EXTRA_KEY_MOUNT_TARGET = "MOUNT_TARGET";
    public static final int INTENT_EXTRA_VALUE_MOUNT_TARGET_CHEETAH = 0;
    public static final int INTENT_EXTRA_VALUE_MOUNT_TARGET_GW = 1;
    public static final String INTENT_EXTRA_KEY_MEDIA_PATH = "MEDIA_PATH";
    public static final String INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";
    private static final String TAG = MonitorUtils.getTag("UmtAsk");
    private final ApplicationManager mApplicationRepresent;
    private EventMediaUnmountAsk mMediaUnmountAsk;

    public MediaUnmountAskHandler(ApplicationManager applicationRepresent) {
        if (applicationRepresent == null) {
            throw new NullPointerException("On MediaUnmountAskHandler");
        }

        mApplicationRepresent = applicationRepresent;
    }

    public Intent createIntent(EventMediaUnmountAsk mediaUnmountAsk) {
        // Stored even when the type is unknown and null is returned.
        mMediaUnmountAsk = mediaUnmountAsk;

        Intent intent = new Intent(INTENT_ACTION_MEDIA_UNMOUNT_ASK);
        String path;
        int type;
        // SD_CARD maps to type 0 and USB_MEMORY to 1, each with that media's path. Any other type
        // returns null, and no Intent goes out.
        switch (mediaUnmountAsk.getType()) {
            case SD_CARD:
                type = INTENT_EXTRA_VALUE_MEDIA_TYPE_SD;
                path = MediaControllerWrapper.Type.SD_CARD.getPath();
                break;
            case USB_MEMORY:
                type = INTENT_EXTRA_VALUE_MEDIA_TYPE_USB;
                path = MediaControllerWrapper.Type.USB_MEMORY.getPath();
                break;
            default:
                return null;
        }
        intent.putExtra(INTENT_EXTRA_KEY_MEDIA_TYPE, type);
        intent.putExtra(INTENT_EXTRA_KEY_MOUNT_TARGET, mediaUnmountAsk.getTarget());
        intent.putExtra(INTENT_EXTRA_KEY_MEDIA_PATH, path);

        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With true an empty Bundle is returned when no extras were set, so extra is never null
        // here.
        Bundle extra = getResultExtras(true);
        String appliName = extra.getString(INTENT_EXTRA_KEY_RESPONCE_APPLI_NAME);
        boolean ans;
        // A missing or empty name means nobody refused the unmount. A non-empty name identifies
        // the application that blocked it and makes the answer false.
        if (TextUtils.isEmpty(appliName)) {
            Log.i(TAG, "onReceive EMediaUnmountAns: id=" + mMediaUnmountAsk.getId() + " OK");
            ans = true;
        } else {
            Log.i(TAG, "onReceive EMediaUnmountAns: id=" + mMediaUnmountAsk.getId() + " NG by ["
                    + appliName + "]");
            ans = false;
        }

        // Type, target and id come from the stored ask, not from the reply Intent.
        EventMediaUnmountAns mediaUnmountAns = new EventMediaUnmountAns(
                mMediaUnmountAsk.getType(),
                mMediaUnmountAsk.getTarget(),
                ans,
                mMediaUnmountAsk.getId());

        mApplicationRepresent.recvMediaUnmountAns(mediaUnmountAns);
    }
}
