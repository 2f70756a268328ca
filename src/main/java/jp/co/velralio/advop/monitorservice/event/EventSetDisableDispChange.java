/*
 * Event by which one app, named in mAppName, sets or clears a ban on changing the display. Its
 * event name is the class's toString, "class " followed by the full class name.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * An app forbids (disable) or allows again the change of display.
 */
public class EventSetDisableDispChange implements AbstractEvent {
    private String mAppName;
    private boolean mDisable;

    public static String getResourceName() {
        return EventSetDisableDispChange.class.toString();
    }

    @Override
    public String getEventName() {
        // Reuses getResourceName, so the event name and the resource name always match.
        return getResourceName();
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public boolean isDisable() {
        return mDisable;
    }

    public void setDisable(boolean disable) {
        mDisable = disable;
    }

    @Override
    public String toString() {
        return "ESetDisableDispChange[appName=" + mAppName + ", disable=" + mDisable + "]";
    }
}
