package jp.co.velralio.advop.monitorservice.event;

/**
 * A media intent action (MEDIA_MOUNTED, MEDIA_EJECT, ...) and the path of the media it is for.
 */
public class EventMediaAction {
    private String mAction;
    private String mMediaPath;

    public static String getResourceName() {
        // Class.toString gives "class " plus the full name, not the getSimpleName form the cats
        // resources use.
        return EventMediaAction.class.toString();
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    public void setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
    }

    @Override
    public String toString() {
        return "EMediaAction[action=" + mAction + ", mediaPath=" + mMediaPath + "]";
    }
}
