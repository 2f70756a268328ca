/*
 * Data-free event whose AbstractEvent name is its Class.toString() string, the same as
 * getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventGoToSleep implements AbstractEvent {

    public static String getResourceName() {
        return EventGoToSleep.class.toString();
    }

    @Override
    public String toString() {
        return "EGoToSleep";
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

}
