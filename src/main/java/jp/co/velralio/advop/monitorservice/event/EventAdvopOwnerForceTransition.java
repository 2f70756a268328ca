/*
 * Marker event keyed by its Class.toString() string from getResourceName, with a short fixed label
 * from toString.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventAdvopOwnerForceTransition {
    public static String getResourceName() {
        return EventAdvopOwnerForceTransition.class.toString();
    }

    @Override
    public String toString() {
        return "EAdvopOwnerForceTransition";
    }
}
