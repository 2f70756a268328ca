package jp.co.velralio.advop.monitorservice.event;

/**
 * The foreground app's answer to the system reset's change of display; ans true lets the
 * display change.
 */
public class EventSystemResetChangeDispAns {
    private int mId;
    private String mAppName;
    private boolean mAns;

    /**
     * The name is Class.toString(): "class " followed by the fully qualified class name. Events of
     * this type travel under this name on the event queue.
     */
    public static String getResourceName() {
        return EventSystemResetChangeDispAns.class.toString();
    }

    public void setId(int id) {
        mId = id;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public boolean getAns() {
        return mAns;
    }

    public void setAns(boolean ans) {
        mAns = ans;
    }

    @Override
    public String toString() {
        return "ESystemResetChangeDispAns[id=" + mId + ", appName=" + mAppName + ", ans=" + mAns + "]";
    }
}
