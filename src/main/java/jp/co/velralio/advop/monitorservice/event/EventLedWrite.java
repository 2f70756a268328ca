/*
 * Mutable request carrying an application name, an LED number and a control flag, all set only
 * through setters.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.monitorservice.panel.led.LedCtrlFlag;
import jp.co.velralio.advop.monitorservice.panel.led.LedNo;

public class EventLedWrite {
    /**
     * These three fields start null until their setters run, and toString prints "null" for any
     * that are still unset.
     */
    private String appName;
    private LedNo ledNo;
    private LedCtrlFlag ctrlFlag;

    public static String getResourceName() {
        return EventLedWrite.class.toString();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public LedNo getLedNo() {
        return ledNo;
    }

    public void setLedNo(LedNo ledNo) {
        this.ledNo = ledNo;
    }

    public LedCtrlFlag getCtrlFlag() {
        return ctrlFlag;
    }

    public void setCtrlFlag(LedCtrlFlag ctrlFlag) {
        this.ctrlFlag = ctrlFlag;
    }

    @Override
    public String toString() {
        return "ELedWrite[Name=" + appName
                + ", ledNo=" + ledNo
                + ", ctrlFlag=" + ctrlFlag
                + "]";
    }
}
