/*
 * Reports how the panel woke up (LCD_OFF, LCD_ON or QUICK_BOOT) together with the PanelState it
 * was in before waking. Both values are set only by the constructor and read through getters. The
 * class does not implement AbstractEvent.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

/**
 * 復帰種別情報を返す EVENT.
 */
public class EventPanelWakeupInfo {

    /** 復帰種別 */
    public static enum State {
        /**
         * Three wake-up kinds; adding one changes the set that switch statements over State must
         * handle.
         */
        LCD_OFF,
        LCD_ON,
        QUICK_BOOT
    }
    
    /** 復帰種別 */
    private State mWakeupState;

    /** 復帰前スリープ種別 */
    private PowerPanelServer.PanelState mPastPanelState;

    
    /**
     * リソース名の取得.
     * @return リソース名
     */
    public static String getResourceName() {
        return EventPanelWakeupInfo.class.toString();
    }

    @Override
    public String toString() {
        return "EPanelWakeupInfo[" 
                + "mWakeupState=" + this.mWakeupState + ", "
                + "mPastPanelState=" + this.mPastPanelState + "]";
    }

    /**
     * コンストラクタ.
     * @param wakeupState 復帰種別
     * @param pastPanelState 復帰前スリープ種別
     */
    public EventPanelWakeupInfo(State wakeupState, PowerPanelServer.PanelState pastPanelState) {
        // Stores both values as given; a null past state is kept and prints as null.
        this.mWakeupState = wakeupState;
        this.mPastPanelState = pastPanelState;
    }

    /**
     * 復帰種別を返す.
     * @return 復帰種別
     */
    public State getWakeupState() {
        return this.mWakeupState;
    }

    /**
     * 復帰前スリープ種別を返す.
     * @return 復帰前スリープ種別
     */
    public PowerPanelServer.PanelState getPastPanelState() {
        return this.mPastPanelState;
    }
}
