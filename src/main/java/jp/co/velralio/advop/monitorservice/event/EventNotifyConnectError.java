/*
 * Reports a connection error identified by one of eight SC_NO codes, set through the constructor
 * or setScNo and read with getScNo. getEventName returns the class string from getResourceName,
 * and toString prints the code name.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * 接続エラー発生EVENT.
 *
 *
 */
public class EventNotifyConnectError implements AbstractEvent {

    /** SCNO */
    private SC_NO mScNo;

    /** SCNO一覧. */
    @SuppressWarnings("javadoc")
    public enum SC_NO {
        /**
         * Eight codes; their order fixes ordinal() and compareTo results, so reordering changes
         * any logic that relies on them.
         */
        SC672_00, SC673_10, SC672_10, SC672_11, SC672_12, SC672_13, SC672_20, SC672_21
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventNotifyConnectError.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventNotifyConnectError[" +
                "mScNo=" + this.mScNo + "]";
    }

    /**
     * コンストラクタ.
     * @param scNo SCNO
     */
    public EventNotifyConnectError(EventNotifyConnectError.SC_NO scNo) {
        this.mScNo = scNo;
    }

    /**
     * SCNOを返す.
     * @return SCNO
     */
    public SC_NO getScNo() {
        return this.mScNo;
    }

    /**
     * SCNOをセットする.
     * @param scNo SCNO
     */
    public void setScNo(SC_NO scNo) {
        this.mScNo = scNo;
    }
}
