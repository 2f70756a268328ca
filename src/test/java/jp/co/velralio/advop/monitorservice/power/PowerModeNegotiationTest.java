/*
 * Exercises the power-mode exchange between the simulated controller and the apps. The
 * controller's JSON lines are pushed in, the service's replies are read back from
 * host.controller.received(), and the broadcasts it sent are inspected with host.sent.
 * controllerGot waits up to 10 s for an exact reply line, so each expected string must match the
 * key order and spacing exactly. Later checks count what earlier steps left behind, so the pushes
 * must stay in this order.
 */
package jp.co.velralio.advop.monitorservice.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.cats.utils.SuppressMode;
import jp.co.velralio.advop.monitorservice.MonitorServiceHost;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener;
import jp.co.velralio.advop.monitorservice.power.controller.PowerModeListener.ControllerPowerMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's power_mode_ask goes to the apps as POWER_MODE_ASK and their answer back as
 * set_power_mode_ans; power_mode_result goes to the apps as POWER_MODE_RESULT and is answered with
 * set_power_mode_result_ans.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerModeNegotiationTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private boolean controllerGot(String line) throws InterruptedException {
        return host.runUntil(() -> host.controller.received().contains(line), 10000);
    }

    /**
     * Collects the named extras in the order given, so a whole intent can be compared with one
     * list. Bundle.get puts null in the slot of a missing key instead of failing.
     */
    private static List<Object> extras(Intent intent, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(intent.getExtras().get(key));
        }
        return values;
    }

    @Test
    public void askAnsweredByTheAppsThenResultRelayed() throws Exception {
        host.startConnected();

        // No receiver is registered for POWER_MODE_ASK yet, so nothing refuses and the answer
        // echoes id 7, save_mode 2 and reason 1 with ans 1.
        host.controller.push("{\"power_mode_ask\":{\"id\":7,\"save_mode\":2,\"reason\":1}}");
        assertTrue(controllerGot("{\"set_power_mode_ans\":{\"id\":7,\"save_mode\":2,\"reason\":1,\"ans\":1}}"));
        assertEquals(Arrays.asList(7, 2, 1), extras(host.sent(MS + "POWER_MODE_ASK").get(0), "ID", "POWER_MODE", "REASON"));

        // From here on, an app answers every POWER_MODE_ASK by naming itself in
        // RESPONCE_APPLI_NAME, and the service counts that as a refusal. So id 8 is answered with
        // ans 0. The receiver stays registered for the rest of the test.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putString("RESPONCE_APPLI_NAME", "com.example.busy");
            }
        }, new IntentFilter(MS + "POWER_MODE_ASK"));
        host.controller.push("{\"power_mode_ask\":{\"id\":8,\"save_mode\":2,\"reason\":1}}");
        assertTrue(controllerGot("{\"set_power_mode_ans\":{\"id\":8,\"save_mode\":2,\"reason\":1,\"ans\":0}}"));

        // no id, an unknown mode: not answered; STR: refused by the service itself; no apps asked
        host.controller.push("{\"power_mode_ask\":{\"save_mode\":2,\"reason\":1}}");
        host.controller.push("{\"power_mode_ask\":{\"id\":9,\"save_mode\":6,\"reason\":1}}");
        host.controller.push("{\"power_mode_ask\":{\"id\":10,\"save_mode\":5,\"reason\":1}}");
        assertTrue(controllerGot("{\"set_power_mode_ans\":{\"id\":10,\"save_mode\":5,\"reason\":1,\"ans\":0}}"));
        // Of the three asks just pushed, only id 10 is answered and none reaches the apps. The
        // POWER_MODE_ASK count stays at the two from ids 7 and 8, and the answers total three: ids
        // 7, 8 and 10.
        assertEquals(2, host.sent(MS + "POWER_MODE_ASK").size());
        assertEquals(3, host.controller.received().stream().filter(l -> l.startsWith("{\"set_power_mode_ans\"")).count());

        // The listener records each mode the power-mode manager reports. It must be registered
        // before power_mode_result is pushed, or the mode from that push would not be recorded.
        List<ControllerPowerMode> modes = new CopyOnWriteArrayList<>();
        ServerManagerHolder.getPowerModeManager().registPowerModeListener(new PowerModeListener() {
            @Override
            public void notifyPowerMode(ControllerPowerMode mode) {
                modes.add(mode);
            }

            @Override
            public void notifySuppressAns(SuppressMode ans) {
            }
        });
        // The answer echoes only id, save_mode and result. The app broadcast carries all eight
        // fields in the order checked below, with result 1 turned into the boolean true.
        host.controller.push("{\"power_mode_result\":{\"id\":11,\"save_mode\":4,\"result\":1,\"reason\":1,"
                + "\"op_panel\":0,\"plt_eng_stat\":2,\"rapi_comm_stat\":3,\"prohibit_job\":1}}");
        assertTrue(controllerGot("{\"set_power_mode_result_ans\":{\"id\":11,\"save_mode\":4,\"result\":1}}"));
        assertEquals(Arrays.asList(11, 4, 1, true, 0, 2, 3, 1), extras(host.sent(MS + "POWER_MODE_RESULT").get(0),
                "ID", "POWER_MODE", "REASON", "RESULT", "OP_PANEL", "PLT_ENG_STAT", "RAPI_COMM_STAT", "PROHIBIT_JOB"));
        // save_mode 4 reaches the listener once, as ENGINE_OFF.
        assertEquals(Arrays.asList(ControllerPowerMode.ENGINE_OFF), modes);
    }
}
