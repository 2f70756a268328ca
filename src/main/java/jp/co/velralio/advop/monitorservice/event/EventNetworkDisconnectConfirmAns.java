/*
 * Answer to a network-disconnect confirmation, built by copying the id and reason from the
 * EventNetworkDisconnectConfirm it answers so the reply can be matched to the request. No setters
 * follow, so both values stay as copied.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ネットワーク切断確認返信EVENT.
 *
 *
 */
public class EventNetworkDisconnectConfirmAns implements AbstractEvent
{
    /** ID. */
    private int mId;
    /** 理由. */
    private EventPrepareNetworkDisconnect.Reason mReason;

    /**
     * Reads both values from the given event at construction, so a null argument throws
     * NullPointerException; later changes to the source event are not seen.
     */
    public EventNetworkDisconnectConfirmAns(EventNetworkDisconnectConfirm networkDisconnectConfirm)
    {
        this.mId = networkDisconnectConfirm.getId();
        this.mReason = networkDisconnectConfirm.getReason();
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNetworkDisconnectConfirmAns.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventNetworkDisconnectConfirmAns["
                + "mId=" + this.mId + ", "
                + "mReason= " + this.mReason + "]";
    }

    public int getId() {
        return this.mId;
    }

    public EventPrepareNetworkDisconnect.Reason getReason() {
        return this.mReason;
    }
}
