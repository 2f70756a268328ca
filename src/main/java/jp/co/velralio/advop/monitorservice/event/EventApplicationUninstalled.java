/*
 * Immutable carrier of an uninstalled package name and a replacing flag. getResourceName gives the
 * class string used as the event key, and toString prints both fields for logs.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventApplicationUninstalled {
    private String mPackageName = null;
    private boolean mReplacing = false;

    public EventApplicationUninstalled(String packageName, boolean replacing) {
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
        return EventApplicationUninstalled.class.toString();
    }

    @Override
    public String toString() {
        return "EventApplicationUninstalled[mPackageName=" + mPackageName
                + ", mReplacing=" + mReplacing + "]";
    }
}
