/*
 * Event wrapping a single request string for saving a debug log. The string is stored as given and
 * may be null, and with no setter it is fixed once the event is constructed.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventSaveDebugLog implements AbstractEvent {
    private String mReq;

    public static String getResourceName() {
        return EventSaveDebugLog.class.toString();
    }

    @Override
    public String toString() {
        return "EventSaveDebugLog[mReq=" + mReq + "]";
    }

    public EventSaveDebugLog(String req) {
        mReq = req;
    }

    public String getReq() {
        return mReq;
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }


}
