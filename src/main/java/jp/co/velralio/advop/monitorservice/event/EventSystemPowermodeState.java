/*
 * Event reporting the system power-mode state as a single Status value, which can be replaced
 * through setStatus after construction. getEventName gives the class-derived resource name.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventSystemPowermodeState implements AbstractEvent {
    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventSystemPowermodeState.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    public enum Status {
        SHUTDOWN,           // シャットダウン
        ENGINE_OFF,         // エンジン（インテリジェンス）OFF
        PREPARE_SHUTDOWN,   // 省電力に遷移指示後に全アプリの 省電力対応状態通知を待っている状態(startShutdown)
        EMERGENCY,          // 緊急モード
        REBOOT              // 再起動
    }

    /**
     * May be null, since neither the constructor nor setStatus checks the value.
     */
    private Status mState;

    @Override
    public String toString() {
        return "EventSystemPowermodeState[" + "mState=" + mState + "]";
    }

    public EventSystemPowermodeState(Status state) {
        this.mState = state;
    }

    public Status getStatus() {
        return mState;
    }

    public void setStatus(Status state) {
        this.mState = state;
    }

}
