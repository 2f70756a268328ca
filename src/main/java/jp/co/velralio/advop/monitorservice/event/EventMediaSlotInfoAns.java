/*
 * Reply event holding a latch enable flag and a media path, both set only by the constructor and
 * read through getters; unlike several sibling events it does not implement AbstractEvent, so it
 * has no getEventName.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * 画面NWへのメディア個数返信イベント.
 *
 *
 */
public class EventMediaSlotInfoAns {
    /** 把持するnr_pyxと表現方法を合わせる、接/排他制御用ラッチ有効/無効.  */
    private boolean mEnable;
    /** 把持するnr_pyxと表現方法を合わせる、メディア表示/非表示情報パス.  */
    private String mMediaPath;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventMediaSlotInfoAns.class.toString();
    }

    /***
     * コンストラクタ.
     * @param enable 接/排他制御用ラッチ有効/無効
     * @param mediaPath メディア表示/非表示情報パス
     */
    public EventMediaSlotInfoAns(boolean enable, String mediaPath) {
        // Takes enable before path, the reverse of EventNotifyMediaSlotInfo's constructor; because
        // the types differ, swapped arguments fail to compile rather than mixing values.
        this.mEnable = enable;
        this.mMediaPath = mediaPath;
    }

    public boolean getEnable() {
        return this.mEnable;
    }

    public String getMediaPath() {
        return this.mMediaPath;
    }

    @Override
    public String toString() {
        return "EMediaSlotInfoAns["
                + "Enable=" + this.mEnable + ", "
                + "MediaPath=" + this.mMediaPath + "]";
    }

}
