/*
 * Marker event that carries no data; getResourceName returns its Class.toString() key, and
 * toString returns a fixed label.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventCancelAdvopOwnerForceTransition {
    public static String getResourceName() {
        return EventCancelAdvopOwnerForceTransition.class.toString();
    }

    @Override
    public String toString() {
        return "EventCancelAdvopOwnerForceTransition";
    }
}
