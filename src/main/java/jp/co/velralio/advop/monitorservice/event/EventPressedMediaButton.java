/*
 * Payload-free event signalling a media button press; its event name is Class.toString(), which is
 * "class " followed by the fully qualified class name.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventPressedMediaButton implements AbstractEvent {
    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventPressedMediaButton.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EPressedMediaButton";
    }
}
