/*
 * Payload-free event for quick-boot readiness; getEventName returns Class.toString(), which is
 * "class " plus the fully qualified class name.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventQuickBootReady implements AbstractEvent {

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventQuickBootReady.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventQuickBootReady";
    }
}
