package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

/**
 * パネルの状態確認を行う.
 *
 */
public class EventPanelStateAsk
{
    /** ID. */
    private int mId;
    /** State. */
    private PowerPanelServer.PanelState mState;

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        // Returns "class " plus the qualified name; this class has no getEventName.
        return EventPanelStateAsk.class.toString();
    }

    /**
     * コンストラクタ.
     * @param id id
     * @param state 状態
     */
    public EventPanelStateAsk(int id, PowerPanelServer.PanelState state) {
        // The id is what EventPanelStateAns copies back so the answer can be paired with this
        // request.
        this.mId = id;
        this.mState = state;
    }

    /**
     * IDを返す.
     * @return ID
     */
    public int getId() {
        return this.mId;
    }

    /**
     * IDをセットする.
     * @param id ID
     */
    public void setId(int id) {
        // Changing the id after an answer has been built leaves that answer holding the old id.
        this.mId = id;
    }

    /**
     * 状態の情報を返す.
     * @return 状態の情報
     */
    public PowerPanelServer.PanelState getState() {
        return this.mState;
    }

    /**
     * 状態の情報をセットする.
     * @param state 状態の情報
     */
    public void setState(PowerPanelServer.PanelState state) {
        this.mState = state;
    }

    @Override
    public String toString() {
        // The log shows the id and the requested state.
        return "EventPanelStateAsk[mId=" + this.mId + ", mState=" + this.mState + "]";
    }
}
