/*
 * Reports a press (DOWN) or release (UP) of one of the external hard keys, with the key and state
 * set by the constructor and changeable through setters. getEventName returns the class string
 * from getResourceName, and toString shows the key and the state.
 */
package jp.co.velralio.advop.monitorservice.event;

/**
 * 外部操作用ハードキータッチ通知EVENT.
 *
 *
 */
public class EventPanelTouch implements AbstractEvent {

    /** 外部キー一覧. */
    @SuppressWarnings("javadoc")
    public enum KeyCode {
        /**
         * Five key codes, including a DUMMY constant; their order fixes ordinal values 0 to 4.
         */
        DUMMY, EX1, EX2, EX3, ECO_KEY
    }

    /** 通知種別一覧. */
    @SuppressWarnings("javadoc")
    public enum State {
        DOWN, UP
    }

    /** キーコード. */
    private KeyCode mKeyCode;
    /** 通知種別. */
    private State mState;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventPanelTouch.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        // The state is printed under the label mFlag, for example EventPanelTouch[mKeyCode=EX1,
        // mFlag=DOWN], so log searches need that label.
        return "EventPanelTouch[mKeyCode=" + this.mKeyCode
                + ", mFlag=" + this.mState + "]";
    }

    /**
     * コンストラクタ.
     * @param keycode 外部キーコード
     * @param state 通知種別
     */
    public EventPanelTouch(KeyCode keycode, State state) {
        this.mKeyCode = keycode;
        this.mState = state;
    }

    /**
     * キーコード種別を返す.
     * @return キーコード種別
     */
    public KeyCode getKeyCode() {
        return this.mKeyCode;
    }

    /**
     * キーコード種別をセットする.
     * @param keycode キーコード種別
     */
    public void setKeyCode(KeyCode keycode) {
        this.mKeyCode = keycode;
    }

    /**
     * 通知種別を返す.
     * @return 通知種別
     */
    public State getState() {
        return this.mState;
    }

    /**
     * 通知種別をセットする.
     * @param state 通知種別
     */
    public void setState(State state) {
        this.mState = state;
    }

}
