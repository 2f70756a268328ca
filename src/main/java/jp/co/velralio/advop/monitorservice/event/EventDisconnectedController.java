/*
 * Event recording why a controller connection ended, with an optional Throwable; toString logs
 * only the reason.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.flairclient.event.DisconnectReason;

public class EventDisconnectedController {
    private DisconnectReason mReason = null;
    private Throwable mThrowable = null;

    public static String getResourceName() {
        return EventDisconnectedController.class.toString();
    }

    public EventDisconnectedController(DisconnectReason reason,
            Throwable throwable) {
        mReason = reason;
        mThrowable = throwable;
    }

    public DisconnectReason getReason() {
        return mReason;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    @Override
    public String toString() {
        return "EDisconnectedController[Reason = " + mReason + "]";
    }
}
