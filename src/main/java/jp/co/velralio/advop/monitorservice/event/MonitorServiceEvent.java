package jp.co.velralio.advop.monitorservice.event;

/**
 * What goes through the service's event queue: the event's name (its getResourceName or
 * getEventName) and the event object itself.
 */
public class MonitorServiceEvent {
    private String mName;
    private Object mObject;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Its type follows from getName(). Readers check the name first and then cast, as the tests do
     * with getResourceName().
     */
    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    @Override
    public String toString() {
        return "MonitorServiceEvent[name=" + mName + ", object=" + mObject + "]";
    }
}
