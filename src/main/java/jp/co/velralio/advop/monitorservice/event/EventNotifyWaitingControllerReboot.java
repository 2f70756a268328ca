/*
 * Notice naming an app that waits for a controller reboot. The name is stored through setAppName
 * from the constructor and stays mutable. getEventName returns the class string from
 * getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventNotifyWaitingControllerReboot implements AbstractEvent
{
    public EventNotifyWaitingControllerReboot(String appName)
    {
        // Goes through the public setter, so a subclass overriding setAppName would run before its
        // own fields are initialised.
        setAppName(appName);
    }

    @Override
    public String getEventName() {
        return EventNotifyWaitingControllerReboot.getResourceName();
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNotifyWaitingControllerReboot.class.toString();
    }

    @Override
    public String toString() {
        // Printed with the shorter prefix ERebootInfo, for example ERebootInfo[AppName=viewer].
        return "ERebootInfo["
                + "AppName=" + this.mAppName + "]";
    }

    public String getAppName()
    {
        return mAppName;
    }

    public void setAppName(String mAppName)
    {
        this.mAppName = mAppName;
    }

    private String mAppName;
}
