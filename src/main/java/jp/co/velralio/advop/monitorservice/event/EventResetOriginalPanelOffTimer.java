/*
 * Event carrying the name of the application that asks for the panel-off timer to be reset. The
 * name can still be changed through setAppName after construction, and getEventName yields the
 * class-derived resource name.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventResetOriginalPanelOffTimer implements AbstractEvent {

    /** アプリ名 */
    private String mAppName;

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventResetOriginalPanelOffTimer.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EResetOriginalPanelOffTimer[" + "A=" + mAppName + "]";
    }

    public EventResetOriginalPanelOffTimer(String appName) {
        this.mAppName = appName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }
}
