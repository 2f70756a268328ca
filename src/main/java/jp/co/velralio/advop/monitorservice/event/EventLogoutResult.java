/*
 * Logout result event with no payload, which getResourceName identifies by the class string
 * ("class " plus the fully qualified name).
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * ログアウト結果イベント.
 *
 *
 */
public class EventLogoutResult {

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventLogoutResult.class.toString();
    }

    @Override
    public String toString() {
        return "EventLogoutResult";
    }

}
