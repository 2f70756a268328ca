/*
 * Registers power-mode listeners and reports why the current power mode was reached: TIMER,
 * SAVE_BUTTON or APPLI_REQUEST.
 */
package jp.co.velralio.advop.monitorservice.power.controller;

public interface PowerModeManager {

    enum PowerModeChangedReason {
        TIMER,
        SAVE_BUTTON,
        APPLI_REQUEST,
    }

    public void registPowerModeListener(PowerModeListener modeListener);

    public PowerModeChangedReason getNowPowerModeChangedReason();

}
