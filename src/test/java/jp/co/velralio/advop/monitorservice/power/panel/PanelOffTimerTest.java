/*
 * Sets auto_off_timer 5 and low_power_timer 3 through param_sol_power_info and waits until the
 * service reports that resource changed. It then reports LCD_STATE 0 and times the panel's
 * PANEL_STATE_ASK against a touch that restarts the count.
 */
package jp.co.velralio.advop.monitorservice.power.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While the panel manages itself, its own panel-off timer asks the apps for LCD off after the
 * shorter of the controller's auto-off and low-power timers, counted again from each touch.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelOffTimerTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private boolean asked() {
        return !host.sent(MS + "PANEL_STATE_ASK").isEmpty();
    }

    @Test
    public void timerFromTheControllerFiresAndATouchResetsIt() throws Exception {
        host.startConnected();
        host.controller.push("{\"param_sol_power_info\":{\"auto_off_timer\":5,\"low_power_setting\":1,\"low_power_timer\":3}}");
        assertTrue(host.runUntil(() -> !host.sent(MS + "DID_CHANGE_RESOURCE.ParamSolPowerInfo").isEmpty(), 5000));
        host.broadcast("-a jp.co.velralio.advop.legacy.LCD_STATE --ei LCD_STATE 0");

        // Timeline: nothing in the first 2 s, then a SENDKEYCODE_STATE touch restarts the count.
        // The next 2 s stay quiet, and the ask must arrive in the 2 s after that. This 2-to-4 s
        // window after the touch brackets the shorter timer value, 3.
        assertFalse(host.runUntil(this::asked, 2000));
        host.broadcast("-a jp.co.velralio.advop.legacy.SENDKEYCODE_STATE --ei SENDKEYCODE_STATE_FLAG 1");
        assertFalse(host.runUntil(this::asked, 2000));
        assertTrue(host.runUntil(this::asked, 2000));
        // The first ask requests PANEL_STATE 1.
        assertEquals(1, host.sent(MS + "PANEL_STATE_ASK").get(0).getIntExtra("PANEL_STATE", -1));
    }
}
