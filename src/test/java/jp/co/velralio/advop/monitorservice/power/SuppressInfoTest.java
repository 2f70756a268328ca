package jp.co.velralio.advop.monitorservice.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.io.UncheckedIOException;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;
import jp.co.velralio.advop.stubs.NativeStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's suppress_info ACT_STOP asks the apps (ordered SUPPRESS_ASK) and answers the
 * controller once none refuses; a malformed suppress_info is answered at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SuppressInfoTest {

    private static final String SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";

    private final MonitorServiceHost host = new MonitorServiceHost();
    /**
     * Size of jni.log when the test began; nativeCalls counts only later entries.
     */
    private int callsBefore;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private boolean received(String line) {
        return host.controller.received().contains(line);
    }

    /** Native calls since this test began (the device's jni.log lasts the whole Maven run). */
    private long nativeCalls(String call) {
        try {
            return NativeStandIn.calls().stream().skip(callsBefore).filter(call::equals).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void actStopAnsweredOnceNoAppRefusesAndMalformedNoticesAnsweredAtOnce() throws Exception {
        callsBefore = NativeStandIn.calls().size();
        host.startConnected();

        // Refuses the first ask, so the controller must not be answered until the ask is repeated.
        BroadcastReceiver refusingApp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putString("refusingApp", "busy");
            }
        };
        RuntimeEnvironment.getApplication().registerReceiver(refusingApp, new IntentFilter(SUPPRESS_ASK));
        host.controller.push("{\"suppress_info\":{\"id\":7,\"mode\":0,\"detail_info\":0}}");
        // The refused first round ends in androidNotifyShutdownReady(0); waiting for it makes the
        // checks below see that round finished.
        assertTrue(host.runUntil(() -> nativeCalls("androidNotifyShutdownReady(0)") == 1, 10000));
        assertEquals(7, host.sent("jp.co.velralio.advop.monitorservice.SUPPRESS_INFO").get(0).getIntExtra("ID", 0));
        assertEquals(7, host.sent(SUPPRESS_ASK).get(0).getIntExtra("ID", 0));
        // No answer yet, since the controller hears only after a round that no app refuses.
        assertFalse(host.controller.received().stream().anyMatch(line -> line.startsWith("{\"set_suppress_ans\"")));

        // the ask is made again 5 s later; now no app refuses
        RuntimeEnvironment.getApplication().unregisterReceiver(refusingApp);
        assertTrue(host.runUntil(() -> received("{\"set_suppress_ans\":{\"id\":7,\"mode\":0,\"detail_info\":0}}"), 10000));
        // Two asks: the refused one and the repeat nobody refused.
        assertEquals(2, host.sent(SUPPRESS_ASK).size());
        assertTrue(host.runUntil(() -> nativeCalls("androidNotifyShutdownReady(1)") == 1, 5000));

        // a missing id is answered at once with id -1
        host.controller.push("{\"suppress_info\":{\"mode\":0,\"detail_info\":0}}");
        assertTrue(host.runUntil(() -> received("{\"set_suppress_ans\":{\"id\":-1,\"mode\":0,\"detail_info\":0}}"), 10000));
        // Still two, because a notice without an id is answered without asking the apps.
        assertEquals(2, host.sent(SUPPRESS_ASK).size());

        // an unknown mode is answered at once too, and then SuppressAns.getMode() throws in
        // PowerController.recvSuppressAns on the main thread
        host.controller.push("{\"suppress_info\":{\"id\":8,\"mode\":5,\"detail_info\":0}}");
        // The exception thrown on the main thread comes out of runUntil; a normal return means it
        // never came.
        try {
            host.runUntil(() -> false, 3000);
            fail("the unknown mode did not throw");
        } catch (IllegalArgumentException expected) {
            assertEquals("illegal SuppressMode[5]", expected.getMessage());
        }
        // The answer for id 8 still goes out despite the exception.
        assertTrue(host.runUntil(() -> received("{\"set_suppress_ans\":{\"id\":8,\"mode\":5,\"detail_info\":0}}"), 5000));
    }
}
