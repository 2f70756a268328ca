package jp.co.velralio.advop.monitorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.stubs.NativeStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From BOOT_COMPLETED the service connects to the controller, answers its boot state and
 * connects again when the controller comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private static final String CATS_CONNECTED = "jp.co.velralio.advop.monitorservice.CATS_CONNECTED";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private long sessions() {
        return host.controller.received().stream().filter(line -> line.startsWith("{\"notice_session\"")).count();
    }

    @Test
    public void bootHandshakeThenReconnectAfterTheControllerWasGone() throws Exception {
        host.start();
        assertTrue(host.runUntil(() -> host.sent(CATS_CONNECTED).size() == 1 && host.controller.sessionCount() == 1, 20000));
        // The default of -1 keeps a missing extra from passing as mode 0.
        assertEquals(0, host.sent("jp.co.velralio.advop.monitorservice.NOTIFY_BOOT_CONDITION").get(0)
                .getIntExtra("bootmode", -1));
        assertTrue(NativeStandIn.calls().contains("androidStartNativeWatcher(0)"));
        assertNotNull(NativeStandIn.receiver());

        host.controller.push("{\"boot_state\":{\"state\":0,\"sc_reboot_setting\":-1}}");
        assertTrue(host.runUntil(() -> host.controller.received().contains("{\"boot_state_ans\":{}}"), 10000));

        host.controller.stop();
        // Keeps stepping for one second with the controller gone, so the service can see the loss
        // before the controller returns.
        host.runUntil(() -> false, 1000);
        host.controller.start();
        // Both counts reach 2 only if the service reconnected and opened a new session.
        assertTrue(host.runUntil(() -> host.sent(CATS_CONNECTED).size() == 2 && sessions() == 2, 20000));
    }
}
