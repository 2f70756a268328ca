/*
 * Request to write a state to a two-segment LED: it names the requesting application, the
 * TwinLedNo, and the TwinLedCtrlFlag for on, blinking or off. It has only the default constructor,
 * so every field starts null until its setter runs, and it does not implement AbstractEvent.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.led.TwinLedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.TwinLedNo;

public class EventTwinLedWrite {

    /** アプリ名 */
    private String mAppName;

    /** 2連結LED番号 */
    private TwinLedNo mLedNo;

    /** 点灯・点滅・消灯状態 */
    private TwinLedCtrlFlag mCtrlFlag;

    /** リソース名を取得します。 */
    public static String getResourceName() {
        return EventTwinLedWrite.class.toString();
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public TwinLedNo getLedNo() {
        return mLedNo;
    }

    public void setLedNo(TwinLedNo ledNo) {
        this.mLedNo = ledNo;
    }

    public TwinLedCtrlFlag getCtrlFlag() {
        return mCtrlFlag;
    }

    public void setCtrlFlag(TwinLedCtrlFlag ctrlFlag) {
        this.mCtrlFlag = ctrlFlag;
    }

    @Override
    public String toString() {
        return "ETwinLedWrite["
                + "appName=" + mAppName + ", "
                + "ledNo=" + mLedNo + ", "
                + "ctrlFlag=" + mCtrlFlag + "]";
    }
}
