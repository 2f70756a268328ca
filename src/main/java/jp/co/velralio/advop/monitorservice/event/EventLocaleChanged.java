/*
 * Carries a locale-change notification with no payload; getEventName returns the getResourceName
 * string, so every instance reports the same event name.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ロケール変更通知EVENT.
 *
 *
 */
public class EventLocaleChanged implements AbstractEvent {

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventLocaleChanged.class.toString();
    }

    @Override
    public String toString() {
        return "EventLocaleChanged";
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

}
