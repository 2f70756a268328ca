/*
 * Payload-free notice that logout is starting, which getResourceName identifies by the class
 * string ("class " plus the fully qualified name).
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ログアウト開始を通知する EVENT.
 *
 *
 */
public class EventNotifyLogoutStart {
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNotifyLogoutStart.class.toString();
    }

    @Override
    public String toString() {
        return "EventNotifyLogoutStart";
    }

}
