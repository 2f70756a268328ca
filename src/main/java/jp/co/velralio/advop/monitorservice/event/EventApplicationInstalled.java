/*
 * Immutable carrier of an installed package name and a replacing flag. getResourceName gives the
 * class string used as the event key, and toString prints both fields for logging.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventApplicationInstalled {
    private String mPackageName = null;
    private boolean mReplacing = false;

    public EventApplicationInstalled(String packageName, boolean replacing) {
        mPackageName = packageName;
        mReplacing = replacing;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isReplacing() {
        return mReplacing;
    }

    public static String getResourceName() {
        return EventApplicationInstalled.class.toString();
    }

    @Override
    public String toString() {
        return "EventApplicationInstalled[mPackageName=" + mPackageName
                + ", mReplacing=" + mReplacing + "]";
    }
}
