package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

/**
 * パネルの状態遷移の準備状況を通知する.
 *
 */
public class EventPanelStateReady implements AbstractEvent
{
    /** アプリ名. */
    private String mAppName;
    /** State. */
    private PowerPanelServer.PanelState mState;
    /** ready. */
    private boolean mReady;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        // Returns "class " plus the qualified name.
        return EventPanelStateReady.class.toString();
    }

    @Override
    public String getEventName() {
        // The event name is the same as the static resource name.
        return getResourceName();
    }

    @Override
    public String toString() {
        // The log prefix reads EventPanelStateAns, not this class name, so the two events look
        // alike in the logs.
        return "EventPanelStateAns[mAppName=" + this.mAppName
                + ", mState=" + this.mState + ", mReady=" + this.mReady + "]";
    }

    /**
     * コンストラクタ.
     * @param appName app name
     * @param state 状態
     * @param ready 応答
     */
    public EventPanelStateReady(String appName, PowerPanelServer.PanelState state, boolean ready) {
        // Reports one application's readiness for the given panel state, and the ready flag is
        // stored exactly as passed.
        this.mAppName = appName;
        this.mState = state;
        this.mReady = ready;
    }

    /**
     * app nameを返す.
     * @return app name
     */
    public String getAppName() {
        return this.mAppName;
    }

    /**
     * app nameをセットする.
     * @param mAppName app name
     */
    public void setAppName(String mAppName) {
        // The setters change the event after it has been built.
        this.mAppName = mAppName;
    }

    /**
     * 状態を返す.
     * @return 状態
     */
    public PowerPanelServer.PanelState getState() {
        return this.mState;
    }

    /**
     * 状態をセットする.
     * @param mState 状態
     */
    public void setState(PowerPanelServer.PanelState mState) {
        this.mState = mState;
    }

    /**
     * 応答を返す.
     * @return true:有効、false:無効
     */
    public boolean isReady() {
        return this.mReady;
    }

    /**
     * 応答をセットする.
     * @param mReady true:有効、false:無効
     */
    public void setReady(boolean mReady) {
        // The setter replaces the readiness that was given at construction.
        this.mReady = mReady;
    }
}
