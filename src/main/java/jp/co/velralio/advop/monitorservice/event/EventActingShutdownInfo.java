/*
 * Marker event; getResourceName yields Class.toString() ("class " plus the qualified name), and
 * toString gives a short log label.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventActingShutdownInfo {
    @Override
    public String toString() {
        return "EActingShutdownInfo";
    }

    public static String getResourceName() {
        return EventActingShutdownInfo.class.toString();
    }
}
