/*
 * Network-disconnect confirmation carrying a request id and an
 * EventPrepareNetworkDisconnect.Reason. Both are set only by the constructor.
 * EventNetworkDisconnectConfirmAns copies them to answer it. getEventName returns the class string
 * from getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ネットワーク切断確認EVENT.
 *
 *
 */
public class EventNetworkDisconnectConfirm implements AbstractEvent
{
    /** ID. */
    private int mId;
    /** 理由. */
    private EventPrepareNetworkDisconnect.Reason mReason;

    /**
     * Stores the id and reason as given; a null reason is kept and prints as null in toString.
     */
    public EventNetworkDisconnectConfirm(int id, EventPrepareNetworkDisconnect.Reason reason)
    {
        this.mId = id;
        this.mReason = reason;
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNetworkDisconnectConfirm.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventNetworkDisconnectConfirm["
                + "mId=" + this.mId + ", "
                + "mReason=" + this.mReason + "]";
    }

    public int getId() {
        return this.mId;
    }

    public EventPrepareNetworkDisconnect.Reason getReason() {
        return this.mReason;
    }


}
