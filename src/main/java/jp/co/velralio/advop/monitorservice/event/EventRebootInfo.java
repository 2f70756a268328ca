/*
 * Plain holder pairing an application name with a PowerServer reboot type, which the constructor
 * fills through the setters. It does not implement AbstractEvent, so
 * MonitorServiceEventHandler.putEvent cannot take it, though its resource name is still derived
 * from the class.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.PowerServer;

public class EventRebootInfo {

    /** アプリ名 */
    private String mAppName;

    /** リブートタイプ */
    private PowerServer.RebootType mRebootType;

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventRebootInfo.class.toString();
    }

    /**
     * Neither value is checked, so both may be null, and toString then prints "null" for them.
     */
    public EventRebootInfo(String appName, PowerServer.RebootType rebootType) {
        setAppName(appName);
        setRebootType(rebootType);
    }

    @Override
    public String toString() {
        return "ERebootInfo["
                + "AppName="
                + mAppName
                + ", "
                + "Type="
                + mRebootType + "]";
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public PowerServer.RebootType getRebootType() {
        return mRebootType;
    }

    public void setRebootType(PowerServer.RebootType rebootType) {
        this.mRebootType = rebootType;
    }
}
