/*
 * Announces whether sleep suppression is on (true) or off (false). The flag is set only by the
 * constructor, and getEventName returns the class string from getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * スリープ抑制状態を通知する.
 *
 *
 */
public class EventNotifySuppressSleep implements AbstractEvent {
    /** 有効/無効. */
    private boolean mEnable;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNotifySuppressSleep.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    /**
     * コンストラクタ.
     * @param enable true:有効、false:無効
     */
    public EventNotifySuppressSleep(boolean enable) {
        this.mEnable = enable;
    }

    /**
     * 有効/無効を返す.
     * @return true:有効、false:無効
     */
    public boolean getEnable() {
        return this.mEnable;
    }

    @Override
    public String toString() {
        // Produces, for example, EventNotifySuppressSleep[Enable=true].
        return "EventNotifySuppressSleep[Enable=" + mEnable + "]";
    }
}
