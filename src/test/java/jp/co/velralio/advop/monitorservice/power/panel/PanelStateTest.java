/*
 * Walks the panel through off, sleep and wake using the simulated controller, app broadcasts and
 * the mfppanel_power files. The refuse field controls one registered PANEL_STATE_ASK receiver, so
 * the same receiver first refuses and then agrees. lastState reads PANEL_STATE from the latest
 * broadcast of an action, and controllerTold looks for the panel-state line with a given state.
 * tearDown resets wakeup to 0 so the file does not wake the panel in a later test.
 */
package jp.co.velralio.advop.monitorservice.power.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the controller's LCD off the energy-save button turns the panel off once the apps agree
 * (an app answering NG keeps it on), the controller then puts it to sleep and the device's wakeup
 * file wakes it; a PANEL_STATE_REQUEST for anything but LCD on is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelStateTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final Path POWER = Paths.get("/sys/devices/platform/mfppanel_power");
    private static final String OPE_PANEL_STATE = "{\"set_ope_panle_staus_info\":{\"state\":%d}}";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Read by the receiver on each ask; it starts true, so the first energy-save press is refused.
     */
    private boolean refuse = true;
    /**
     * Set by the result receiver of the ordered PANEL_STATE_REQUEST; it stays null until then,
     * which is what the last wait polls on.
     */
    private Bundle requestAnswer;
    private int requestCode;

    @After
    public void tearDown() throws Exception {
        Files.write(POWER.resolve("wakeup"), "0".getBytes());
        host.stop();
    }

    private int lastState(String action) {
        List<Intent> sent = host.sent(MS + action);
        return sent.get(sent.size() - 1).getIntExtra("PANEL_STATE", -1);
    }

    private boolean controllerTold(int state) {
        return host.controller.received().contains(String.format(OPE_PANEL_STATE, state));
    }

    @Test
    public void energySaveButtonThenSleepAndWakeUp() throws Exception {
        host.startConnected();
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (refuse) {
                    getResultExtras(true).putString("RESPONCE_APPLI_NAME", "jp.example.app");
                }
            }
        }, new IntentFilter(MS + "PANEL_STATE_ASK"));
        host.broadcast("-a jp.co.velralio.advop.legacy.LCD_STATE --ei LCD_STATE 0");

        host.broadcast("-a jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON");
        // The refused press still produces two PANEL_STATE_RESULT broadcasts, the last with state
        // 0, while the ask was for state 1 and the controller is never told 1.
        assertTrue(host.runUntil(() -> host.sent(MS + "PANEL_STATE_RESULT").size() == 2, 5000));
        assertEquals(1, lastState("PANEL_STATE_ASK"));
        assertEquals(0, lastState("PANEL_STATE_RESULT"));
        assertFalse(controllerTold(1));

        refuse = false;
        host.broadcast("-a jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON");
        assertTrue(host.runUntil(() -> controllerTold(1) && lastState("PANEL_STATE_RESULT") == 1, 5000));

        // power_mode_result with save_mode 4 must lead to one ADVOP_PANEL_SLEEP_READY, an ask for
        // state 2 and the controller being told 2.
        host.controller.push("{\"power_mode_result\":{\"id\":8,\"save_mode\":4,\"result\":1,\"reason\":0,"
                + "\"op_panel\":0,\"plt_eng_stat\":0,\"rapi_comm_stat\":0,\"prohibit_job\":0}}");
        assertTrue(host.runUntil(() -> host.sent(MS + "ADVOP_PANEL_SLEEP_READY").size() == 1 && controllerTold(2), 10000));
        assertEquals(2, lastState("PANEL_STATE_ASK"));
        // SYS_PWR_STATE 1 must lead to one NETWORK_DISCONNECT_CONFIRM within 15 s.
        host.broadcast("-a jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE --ei SYS_PWR_STATE 1");
        assertTrue(host.runUntil(() -> host.sent(MS + "NETWORK_DISCONNECT_CONFIRM").size() == 1, 15000));

        // key_wake 1 is in place before wakeup 2 is written. With both set, PANEL_WAKEUP_INFO
        // carries STATE 1, key_wake is cleared back to "0" and the last panel result returns to
        // state 0.
        Files.write(POWER.resolve("key_wake"), "1".getBytes());
        Files.write(POWER.resolve("wakeup"), "2".getBytes());
        assertTrue(host.runUntil(() -> host.sent(MS + "PANEL_WAKEUP_INFO").size() == 1, 5000));
        assertEquals(1, host.sent(MS + "PANEL_WAKEUP_INFO").get(0).getIntExtra("STATE", -1));
        assertEquals("0", new String(Files.readAllBytes(POWER.resolve("key_wake"))).trim());
        assertTrue(host.runUntil(() -> lastState("PANEL_STATE_RESULT") == 0, 5000));

        // A request for STATE 1 is expected to be refused. The ordered broadcast's final receiver
        // sees result code -1 and FAIL_REASON 0. requestCode keeps its default 0 until that
        // receiver runs.
        Intent request = new Intent(MS + "PANEL_STATE_REQUEST").putExtra("REQUEST_APPLI_NAME", "jp.example.app")
                .putExtra("STATE", 1);
        application.sendOrderedBroadcast(request, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestCode = getResultCode();
                requestAnswer = getResultExtras(true);
            }
        }, null, 0, null, null);
        assertTrue(host.runUntil(() -> requestAnswer != null, 5000));
        assertEquals(-1, requestCode);
        assertEquals(0, requestAnswer.getInt("FAIL_REASON", -1));
    }
}
