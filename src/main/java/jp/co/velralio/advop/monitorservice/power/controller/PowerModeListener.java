/*
 * Defines the controller power modes with the panel state each one implies, and the callbacks a
 * listener gets for a new power mode or a suppress answer.
 */
package jp.co.velralio.advop.monitorservice.power.controller;

import jp.co.velralio.advop.cats.utils.SuppressMode;
import jp.co.velralio.advop.monitorservice.power.panel.PowerPanelServer;

public interface PowerModeListener {

    /**
     * Each mode fixes its panel state through the abstract getPanelState: STANBY and HEATER_OFF
     * give LCD_ON, LOW__OR__LOW_PRINT and NIGHT__OR__NIGHT_PRINT give LCD_OFF, and ENGINE_OFF and
     * STR give SLEEP. A new constant does not compile until it supplies its own mapping.
     */
    public enum ControllerPowerMode {
        STANBY {
            @Override
            public PowerPanelServer.ControllerPanelState getPanelState() {
                return PowerPanelServer.ControllerPanelState.LCD_ON;
            }
        },
        HEATER_OFF {
            @Override
            public PowerPanelServer.ControllerPanelState getPanelState() {
                return PowerPanelServer.ControllerPanelState.LCD_ON;
            }
        },
        LOW__OR__LOW_PRINT {
            @Override
            public PowerPanelServer.ControllerPanelState getPanelState() {
                return PowerPanelServer.ControllerPanelState.LCD_OFF;
            }
        },
        NIGHT__OR__NIGHT_PRINT {
            @Override
            public PowerPanelServer.ControllerPanelState getPanelState() {
                return PowerPanelServer.ControllerPanelState.LCD_OFF;
            }
        },
        ENGINE_OFF {
            @Override
            public PowerPanelServer.ControllerPanelState getPanelState() {
                return PowerPanelServer.ControllerPanelState.SLEEP;
            }
        },
        STR {
            @Override
            public PowerPanelServer.ControllerPanelState getPanelState() {
                return PowerPanelServer.ControllerPanelState.SLEEP;
            }
        };
        public abstract PowerPanelServer.ControllerPanelState getPanelState();
    }

    public void notifyPowerMode(ControllerPowerMode mode);

    public void notifySuppressAns(SuppressMode ans);

}
