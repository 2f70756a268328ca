/*
 * Notification holding a media path and a latch enable flag, both set only by the constructor and
 * read through getters. It does not implement AbstractEvent, and its fields match
 * EventMediaSlotInfoAns with the constructor arguments in the reverse order.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * 画面NWへのメディア個数通知EVENT.
 *
 *
 */
public class EventNotifyMediaSlotInfo {
    /** 把持するnr_pyxと表現方法を合わせる、メディア表示/非表示情報パス.  */
    private String mMediaPath;
    /** 把持するnr_pyxと表現方法を合わせる、接/排他制御用ラッチ有効/無効.  */
    private boolean mEnable;
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNotifyMediaSlotInfo.class.toString();
    }

    /** コンストラクタ.
     * @param mediaPath メディア表示/非表示情報パス
     * @param enable 接/排他制御用ラッチ有効/無効
     */
    public EventNotifyMediaSlotInfo(String mediaPath, boolean enable) {
        // Takes the path first and the flag second, the reverse of EventMediaSlotInfoAns.
        this.mMediaPath = mediaPath;
        this.mEnable = enable;
    }

    public String getMediaPath() {
        return this.mMediaPath;
    }

    public boolean getEnable() {
        return this.mEnable;
    }

    @Override
    public String toString() {
        return "ENotifyMediaSlotInfo["
                + "MediaPath=" + this.mMediaPath + ", "
                + "Enable=" + this.mEnable + "]";
    }

}
