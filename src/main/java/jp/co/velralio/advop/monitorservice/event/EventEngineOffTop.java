/*
 * Marker event with no data; getResourceName gives its class string key, and toString gives a
 * short label.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventEngineOffTop {
    public static String getResourceName() {
        return EventEngineOffTop.class.toString();
    }

    @Override
    public String toString() {
        return "EEngineOffTop";
    }
}
