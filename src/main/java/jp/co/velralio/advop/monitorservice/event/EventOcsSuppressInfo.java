/*
 * Payload-free OCS suppression info event, which getResourceName identifies by the class string
 * ("class " plus the fully qualified name).
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * OCS抑制情報EVENT.
 *
 */
public class EventOcsSuppressInfo {
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventOcsSuppressInfo.class.toString();
    }

    @Override
    public String toString() {
        return "EOcsSuppressInfo";
    }
}
