/*
 * Request to unmount media, carrying a media type, a target number and a request id. Every field
 * is mutable through setters. getEventName returns the class string from getResourceName, and a
 * matching EventMediaUnmountAns carries the same three values plus an answer.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.media.MediaControllerWrapper;

public class EventMediaUnmountAsk implements AbstractEvent
{
    private MediaControllerWrapper.Type mType;
    private int mTarget;
    private int mId;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventMediaUnmountAsk.class.toString();
    }
    @Override
    public String getEventName() {
        return getResourceName();
    }
    @Override
    public String toString() {
        // Produces, for example, EMediaUnmountAsk[id=3, mediaType=<type>, target=1]; a null type
        // prints as null.
        return "EMediaUnmountAsk["
                + "id=" + this.mId + ", "
                + "mediaType=" + this.mType + ", "
                + "target=" + this.mTarget + "]";
    }

    /**
     * The argument order is type, target, id; both ints can be swapped without a compile error.
     */
    public EventMediaUnmountAsk(MediaControllerWrapper.Type type, int target, int id)
    {
        this.mType = type;
        this.mTarget = target;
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
    public int getId()
    {
        return mId;
    }
    public void setId(int id)
    {
        mId = id;
    }
}
