/*
 * Answer to a prepare-network-disconnect event. It copies the id and reason from the request it is
 * built from, so a handler can match the answer to that request, and getEventName gives the
 * class-derived resource name.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventPrepareNetworkDisconnectAns implements AbstractEvent {
    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventPrepareNetworkDisconnectAns.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    private int mId;
    private EventPrepareNetworkDisconnect.Reason mReason;

    @Override
    public String toString() {
        return "EventPrepareNetworkDisconnectAns[mId=" + mId + ", mReason=" + mReason + "]";
    }

    public EventPrepareNetworkDisconnectAns(EventPrepareNetworkDisconnect evt) {
        // Only the id and reason are taken from the request, and a null request throws
        // NullPointerException here.
        this.mId = evt.getId();
        this.mReason = evt.getReason();
    }

    public int getId() {
        return mId;
    }

    public EventPrepareNetworkDisconnect.Reason getReason() {
        return mReason;
    }

}
