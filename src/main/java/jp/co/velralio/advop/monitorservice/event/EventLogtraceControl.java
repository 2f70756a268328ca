/*
 * Asks for log tracing to be started or stopped for one named app. The app name and the START/STOP
 * choice are set only by the constructor and have no setters. getEventName returns the class
 * string from getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventLogtraceControl implements AbstractEvent
{
    public enum Control
    {
        START,
        STOP
    }
    private String mAppName;
    private Control mControl;

    @Override
    public String getEventName() {
        return getResourceName();
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventLogtraceControl.class.toString();
    }

    /** コンストラクタ.
     * @param appName app name
     * @param control control value
     */
    public EventLogtraceControl(String appName, Control control) {
        this.mAppName = appName;
        this.mControl = control;
    }

    public String getAppName()
    {
        return mAppName;
    }

    public Control getControl()
    {
        return mControl;
    }

    @Override
    public String toString() {
        // Produces EventLogtraceControl[n=<app>,c=<control>], for example
        // EventLogtraceControl[n=viewer,c=STOP]; a null name or control prints as null.
        return "EventLogtraceControl["+
                "n="+this.mAppName+","+
                "c="+this.mControl+
                "]";
    }

}
