/*
 * Mutable reply holding a request id, the requesting app name, a media path and a raw purpose
 * code. It has no explicit constructor, so every field starts null until its setter is called. The
 * raw code is stored as an Integer and is turned into MediaUsedByType only when getUsedBy is read.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.media.MediaUsedByType;

public class EventMediaUsedByAns
{
    /** 一意のID */
    private Integer id;
    /** 申請者アプリ名 */
    private String appName;
    /** アクセス先のメディアパス */
    private String mediaPath;
    /** 使用する目的 */
    private Integer usedBy;

    public static String getResourceName()
    {
        return EventMediaUsedByAns.class.toString();
    }

    @Override
    public String toString()
    {
        // Builds, for example, EMediaUsedByAns[id=5, appName=viewer, mediaPath=/m, usedBy= 2];
        // unset fields print as null.
        StringBuilder s = new StringBuilder("EMediaUsedByAns[")
                .append("id=").append(id)
                .append(", appName=").append(appName)
                .append(", mediaPath=").append(mediaPath)
                .append(", usedBy= ").append(usedBy)
                .append("]");

        return s.toString();
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getMediaPath()
    {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath)
    {
        this.mediaPath = mediaPath;
    }

    public Integer getUsedByRaw()
    {
        return usedBy;
    }

    public void setUsedByRaw(Integer usedBy)
    {
        this.usedBy = usedBy;
    }

    /**
     * Converts on every call through MediaUsedByType.convRawToEnum rather than caching, so a later
     * setUsedByRaw is reflected right away.
     */
    public MediaUsedByType getUsedBy()
    {
        return MediaUsedByType.convRawToEnum(usedBy);
    }
}
