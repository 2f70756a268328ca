/*
 * Payload-free event signalling that the shutdown window has been shown; its name is the
 * Class.toString() form of this class.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventShutdownWindowDisplayed implements AbstractEvent {

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventShutdownWindowDisplayed.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventShutdownWindowDisplayed";
    }
}
