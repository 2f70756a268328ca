/*
 * Request to power on the HDD on behalf of a named app. The app name is set by the constructor and
 * can be replaced with setRequestAppName. getEventName returns the class string from
 * getResourceName, and toString shows the requesting app.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * HDD電源ON要求 EVENT.
 */
public class EventPowerOnHdd implements AbstractEvent
{
    /** アプリ名 */
    private String mRequestAppName;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventPowerOnHdd.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        return "EventPowerOnHdd["
                + "mRequestAppName=" + this.mRequestAppName + "]";
    }

    /**
     * コンストラクタ.
     * @param requestAppName 要求元アプリ名
     */
    public EventPowerOnHdd(String requestAppName) {
        // Stores the name without checks; a null name prints as mRequestAppName=null.
        this.mRequestAppName = requestAppName;
    }

    /**
     * アプリ名を返す.
     * @return アプリ名
     */
    public String getRequestAppName() {
        return this.mRequestAppName;
    }

    /**
     * アプリ名をセットする.
     * @param requestAppName アプリ名
     */
    public void setRequestAppName(String requestAppName) {
        this.mRequestAppName = requestAppName;
    }
}
