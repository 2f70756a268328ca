/*
 * Marker event with no data; getResourceName gives its class string key, and toString gives a
 * short label.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventJobStopKeyPressed {
    public static String getResourceName() {
        return EventJobStopKeyPressed.class.toString();
    }
    
    @Override
    public String toString() {
        return "EJobStopKeyPressed";
    }
}
