/*
 * Payload-free request to check the controller state, which getResourceName identifies by the
 * class string ("class " plus the fully qualified name).
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * コントローラーの状態確認を行うEVENT.
 *
 */
public class EventOcsStateAsk {
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventOcsStateAsk.class.toString();
    }

    @Override
    public String toString() {
        return "EOcsStateAsk";
    }
}
