/*
 * Event carrying a mutable reason string, set through the constructor.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventCerState implements AbstractEvent {
    private String mReason;

    public EventCerState(String reason) {
        this.setReason(reason);
    }

    public static String getResourceName() {
        return EventCerState.class.toString();
    }

    @Override
    public String toString() {
        return "ECerState";
    }

    /**
     * Returns the same class string as getResourceName, so the instance name and the static key
     * always match.
     */
    @Override
    public String getEventName() {
        return getResourceName();
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }
}
