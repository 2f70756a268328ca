/*
 * Announces preparation for a network disconnect, carrying a request id and a Reason, both set
 * only by the constructor. The nested Reason enum is also used by EventNetworkDisconnectConfirm
 * and its answer, so the reason travels unchanged along that chain.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ネットワーク切断準備EVENT.
 *
 *
 */
public class EventPrepareNetworkDisconnect implements AbstractEvent
{
    /** 理由. */
    public enum Reason
    {
        /**
         * Three reasons shared with the confirm events; any constant added here becomes visible to
         * them too.
         */
        PANEL_SLEEP,
        CONTROLLER_REBOOT,
        SHUTDOWN
    }

    /** ID. */
    private int mId;
    /** 理由. */
    private Reason mReason;

    /**
     * Stores id and reason as given; a null reason is kept.
     */
    public EventPrepareNetworkDisconnect(int id, Reason reason)
    {
        this.mId = id;
        this.mReason = reason;
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventPrepareNetworkDisconnect.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventPrepareNetworkDisconnect["
                + "mId=" + this.mId + ", "
                + "mReason=" + this.mReason + "]";
    }

    public int getId() {
        return this.mId;
    }

    public Reason getReason() {
        return this.mReason;
    }


}
