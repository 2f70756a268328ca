/*
 * Reply to an EventPanelStateAsk. The constructor copies the request's id and requested
 * PanelState, so the reply can be matched to its request. The boolean answer is not a constructor
 * argument: it starts false and has to be set with setAns. All fields stay mutable through
 * setters. getEventName returns the class string from getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

/**
 * JobNW状態遷移要求返信EVENT.
 *
 *
 */
public class EventPanelStateAns implements AbstractEvent
{
    /** ID. */
    private int mId;
    /** State. */
    private PowerPanelServer.PanelState mState;
    /** 応答. */
    private boolean mAns;

    /**
     * Copies id and state from the request, so a null request throws NullPointerException; mAns
     * keeps Java's default false until setAns runs.
     */
    public EventPanelStateAns(EventPanelStateAsk panelStateAsk)
    {
        this.mId = panelStateAsk.getId();
        this.mState = panelStateAsk.getState();
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventPanelStateAns.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        // Produces, for example, EventPanelStateAns[mId=7, mState=<state>, mAns=false] when setAns
        // was never called.
        return "EventPanelStateAns[mId=" + this.mId + ", mState=" + this.mState +
               ", mAns=" + this.mAns + "]";
    }

    /**
     * EventのIDを返す.
     * @return EventのID
     */
    public int getId() {
        return this.mId;
    }

    /**
     * EventのIDをセットする.
     * @param id EventのID
     */
    public void setId(int id) {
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
     * @param state 状態
     */
    public void setState(PowerPanelServer.PanelState state) {
        this.mState = state;
    }

    /**
     * 応答を返す.
     * @return true:有効、false:無効
     */
    public boolean isAns() {
        return this.mAns;
    }

    /**
     * 応答をセットする.
     * @param mAns true:有効、false:無効
     */
    public void setAns(boolean mAns) {
        this.mAns = mAns;
    }
}
