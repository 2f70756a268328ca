/*
 * Logout request event with no payload, which getResourceName identifies by the class string
 * ("class " plus the fully qualified name).
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ログアウト依頼イベント.
 *
 *
 */
public class EventLogoutAsk {

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventLogoutAsk.class.toString();
    }

    @Override
    public String toString() {
        return "EventLogoutAsk";
    }

}
