/*
 * Reply to a media unmount request, echoing the media type, target number and request id, and
 * adding the boolean answer. Every field has a setter, so values can change after construction.
 * getEventName returns the class string from getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;

public class EventMediaUnmountAns implements AbstractEvent
{
    private MediaControllerWrapper.Type mType;
    private int mTarget;
    private boolean mAns;
    private int mId;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventMediaUnmountAns.class.toString();
    }
    @Override
    public String getEventName() {
        return getResourceName();
    }
    @Override
    public String toString() {
        // Produces, for example, EMediaUnmountAns[id=3, mediaType=<type>, target=1, ans=true],
        // with the id printed first even though the constructor takes it last.
        return "EMediaUnmountAns["
                + "id=" + this.mId + ", "
                + "mediaType=" + this.mType + ", "
                + "target=" + this.mTarget + ", "
                + "ans=" + this.mAns + "]";
    }

    /**
     * The argument order is type, target, ans, id; the two ints target and id are easy to swap
     * without a compile error.
     */
    public EventMediaUnmountAns(MediaControllerWrapper.Type type, int target, boolean ans, int id)
    {
        this.mType = type;
        this.mTarget = target;
        this.mAns = ans;
        this.mId = id;
    }
    public MediaControllerWrapper.Type getType()
    {
        return mType;
    }
    public void setType(MediaControllerWrapper.Type type)
    {
        this.mType = type;
    }
    public int getTarget()
    {
        return this.mTarget;
    }
    public void setTarget(int target)
    {
        this.mTarget = target;
    }
    public boolean getAns()
    {
        return this.mAns;
    }
    public void setAns(boolean ans)
    {
        this.mAns = ans;
    }
    public int getId()
    {
        return mId;
    }
    public void setId(int id)
    {
        mId = id;
    }
}
