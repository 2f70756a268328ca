/*
 * Reply to an EventPanelStateResult, echoing its id and PanelState and adding a list of strings.
 * The id and state are copied at construction. The list is not set there, so it stays null until
 * setList is called. getEventName returns the class string from getResourceName.
 */
package jp.co.velralio.advop.monitorservice.event;

import java.util.List;

import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

/**
 * JobNW状態遷移要求返信EVENT.
 *
 *
 */
public class EventPanelStateResultAns implements AbstractEvent
{
    /** ID. */
    private int mId;
    /** State. */
    private PowerPanelServer.PanelState mState;
    /** リスト. */
    private List<String> mList;

    /**
     * Reads the id and state from the result event, so a null argument throws
     * NullPointerException; mList is left null.
     */
    public EventPanelStateResultAns(EventPanelStateResult panelStateResult)
    {
        this.mId = panelStateResult.getId();
        this.mState = panelStateResult.getState();
    }

    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventPanelStateResultAns.class.toString();
    }

    @Override
    public String getEventName() {
        return getResourceName();
    }

    @Override
    public String toString() {
        // Prints the list with List.toString, for example mList=[a, b], or mList=null when setList
        // was never called.
        return "EventPanelStateResultAns[mId=" + this.mId + ", mState=" + this.mState +
               ", mList=" + this.mList + "]";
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

    /**
     * リストを返す.
     * @return リスト
     */
    public List<String> getList() {
        // Returns the stored list itself, not a copy, so changes made by the caller show up in
        // this event.
        return this.mList;
    }

    /**
     * リストをセットする.
     * @param list リスト
     */
    public void setList(List<String> list) {
        // Keeps the caller's list reference; later changes to that list are visible through
        // getList.
        this.mList = list;
    }
}
