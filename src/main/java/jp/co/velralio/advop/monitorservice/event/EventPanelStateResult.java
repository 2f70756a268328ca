package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

/**
 * JobNW状態遷移通知EVENT.
 *
 *
 */
public class EventPanelStateResult implements AbstractEvent
{
    /** ID. */
    private int mId;
    /** State. */
    private PowerPanelServer.PanelState mState;

    /** コンストラクタ.
     * @param id EventのID
     * @param state JobNWからの状態
     */
    public EventPanelStateResult(int id, PowerPanelServer.PanelState state)
    {
        // EventPanelStateResultAns copies the id and state from this event to pair with it.
        this.mId = id;
        this.mState = state;
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        // Returns "class " plus the qualified name.
        return EventPanelStateResult.class.toString();
    }

    @Override
    public String getEventName() {
        // The event name is the same as the static resource name.
        return getResourceName();
    }

    @Override
    public String toString() {
        // The log shows the id and the state.
        return "EventPanelStateResult[mId=" + this.mId + ", mState=" + this.mState + "]";
    }

    /**
     * ID値を返す.
     * @return EventのID
     */
    public int getId() {
        return this.mId;
    }

    /**
     * IDをセットする.
     * @param id EventのID
     */
    public void setId(int id) {
        // Changing the id after an answer has been built leaves that answer holding the old value.
        this.mId = id;
    }

    /**
     * JobNWからの状態を返す.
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
}
