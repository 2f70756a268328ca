package jp.co.velralio.advop.monitorservice.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's int_shift_req goes to the apps as INT_SHIFT_REQ, asked again every 5 s
 * until they allow it, and is answered with set_int_shift_ans; int_mode_stat goes to the apps as
 * INT_MODE_STAT; an ask that an app answers without result extras is left to the timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class IntShiftTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();
    /**
     * Counts calls to the test receiver over every later ask, for id 2 and id 4 alike.
     */
    private int asks;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private boolean controllerGot(String line) throws InterruptedException {
        return host.runUntil(() -> host.controller.received().contains(line), 10000);
    }

    private List<Integer> askedIds() {
        return host.sent(MS + "INT_SHIFT_REQ").stream().map(i -> i.getIntExtra("ID", -9)).collect(Collectors.toList());
    }

    @Test
    public void shiftAllowedAtOnceThenRefusedAndAllowedOnTheNextAsk() throws Exception {
        host.startConnected();

        // scanner, no app refuses
        host.controller.push("{\"int_shift_req\":{\"id\":1,\"stop_unit\":0}}");
        assertTrue(controllerGot("{\"set_int_shift_ans\":{\"id\":1,\"stop_unit\":0,\"result\":1}}"));
        assertEquals(0, host.sent(MS + "INT_SHIFT_REQ").get(0).getIntExtra("STOP_UNIT", -9));

        // plotter, an app refuses the first ask and allows the next one 5 s later
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first call, the first ask for id 2, is refused; the third call, the first
                // ask for id 4, clears the result extras.
                if (asks++ == 0) {
                    getResultExtras(true).putString("com.example.busy", "busy");
                } else if (asks == 3) {
                    setResultExtras(null);
                }
            }
        }, new IntentFilter(MS + "INT_SHIFT_REQ"));
        host.controller.push("{\"int_shift_req\":{\"id\":2,\"stop_unit\":1}}");
        assertTrue(controllerGot("{\"set_int_shift_ans\":{\"id\":2,\"stop_unit\":1,\"result\":1}}"));
        // Id 1 for the scanner, then 2 twice: the refused ask and the allowed repeat.
        assertEquals(Arrays.asList(1, 2, 2), askedIds());

        // no id, an unknown stop unit: neither asked nor answered
        host.controller.push("{\"int_shift_req\":{\"stop_unit\":0}}");
        host.controller.push("{\"int_shift_req\":{\"id\":3,\"stop_unit\":2}}");
        host.controller.push("{\"int_mode_stat\":{\"mode\":1}}");
        assertTrue(host.runUntil(() -> host.sent(MS + "INT_MODE_STAT").size() == 1, 10000));
        assertEquals(1, host.sent(MS + "INT_MODE_STAT").get(0).getIntExtra("MODE", -9));
        assertEquals(Arrays.asList(1, 2, 2), askedIds());
        // Answers only for ids 1 and 2; the missing-id and stop_unit 2 requests got none.
        assertEquals(2, host.controller.received().stream().filter(l -> l.startsWith("{\"set_int_shift_ans\"")).count());

        // an app answers without result extras: the ask times out and is asked again
        host.controller.push("{\"int_shift_req\":{\"id\":4,\"stop_unit\":0}}");
        assertTrue(controllerGot("{\"set_int_shift_ans\":{\"id\":4,\"stop_unit\":0,\"result\":1}}"));
        // Id 4 twice: the ask without result extras timed out and was repeated, and the repeat was
        // allowed.
        assertEquals(Arrays.asList(1, 2, 2, 4, 4), askedIds());
    }
}
