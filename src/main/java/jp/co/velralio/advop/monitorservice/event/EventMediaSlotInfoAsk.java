package jp.co.velralio.advop.monitorservice.event;

/**
 * Asks apps whether the media slot of the given path is shown.
 */
public class EventMediaSlotInfoAsk {
    /**
     * Null until set. Unlike the other events here, this class has no getResourceName.
     */
    private String mMediaPath;

    public String getMediaPath() {
        return mMediaPath;
    }

    public void setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
    }

    @Override
    public String toString() {
        return "EMediaSlotInfoAsk[mediaPath=" + mMediaPath + "]";
    }
}
