/*
 * Checks reboot and shutdown handling through the native calls logged by NativeStandIn and the
 * broadcasts the host sent. callsBefore is taken before the service starts, so called() looks only
 * at calls made during this test. The steps run in a fixed order: rejected REBOOT_INFO types, then
 * an accepted reboot with repeated suppress asks, then the device's callback rebooting Android
 * through the shadowed PowerManager, then an ordered SYSTEM_POWERMODE_STATE broadcast for
 * shutdown.
 */
package jp.co.velralio.advop.monitorservice.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;
import jp.co.velralio.advop.stubs.NativeStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's REBOOT_INFO asks the apps to suppress (the last ask forced) and requests the
 * reboot from the device, whose callback reboots Android; SYSTEM_POWERMODE_STATE SHUTDOWN reaches
 * the device's shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootAndShutdownTest {

    private static final String SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";
    private static final String PREPARE_SUPPRESS = "jp.co.velralio.advop.monitorservice.PREPARE_SUPPRESS";
    /**
     * Command prefix ending at REBOOT_TYPE; each use appends the type as a number.
     */
    private static final String REBOOT_INFO = "-a jp.co.velralio.advop.monitorservice.REBOOT_INFO --es APP_NAME app --ei REBOOT_TYPE ";

    private final MonitorServiceHost host = new MonitorServiceHost();
    /**
     * Size of the native call log when the test began; called() skips every entry before this
     * index.
     */
    private int callsBefore;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Whether the service made this native call since this test began. */
    private boolean called(String call) {
        try {
            // An IOException from reading the log is rethrown unchecked, so called() can be used
            // inside the runUntil lambdas.
            return NativeStandIn.calls().stream().skip(callsBefore).anyMatch(call::equals);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void rebootInfoEndsInTheRebootAndPowermodeShutdownInTheDevicesShutdown() throws Exception {
        callsBefore = NativeStandIn.calls().size();
        host.startConnected();
        // This receiver makes every SUPPRESS_ASK look refused, which drives the repeated asks
        // below.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putString("refusingApp", "busy");
            }
        }, new IntentFilter(SUPPRESS_ASK));

        // REBOOT_TYPE 1 (SHUTDONW_NON_REFRESH_STOP) and 9 (none) are not accepted
        host.broadcast(REBOOT_INFO + 1);
        host.broadcast(REBOOT_INFO + 9);
        // A condition that never holds just lets the service run for 1 s, so both rejected
        // requests have time to act before the checks.
        host.runUntil(() -> false, 1000);
        assertTrue(host.sent(PREPARE_SUPPRESS).isEmpty());
        assertFalse(called("androidNotifyShutdown(2)"));

        // REBOOT_REFRESH_STOP: three asks 5 s apart, the third forced over the refusing app
        host.broadcast(REBOOT_INFO + 2);
        assertTrue(host.runUntil(() -> host.sent(PREPARE_SUPPRESS).size() == 1 && called("androidNotifyShutdown(2)"), 5000));
        assertTrue(host.runUntil(() -> host.controller.received()
                .contains("{\"set_suppress_ans\":{\"id\":1,\"mode\":0,\"detail_info\":-1}}"), 20000));
        // The FORCE extra of each SUPPRESS_ASK in send order. Only the third is forced, which is
        // why the refusing receiver does not block the reboot.
        List<Boolean> forced = new ArrayList<>();
        host.sent(SUPPRESS_ASK).forEach(ask -> forced.add(ask.getBooleanExtra("FORCE", false)));
        assertEquals(List.of(false, false, true), forced);
        assertTrue(host.runUntil(() -> called("androidNotifyShutdownReady(1)"), 5000));

        // Plays the device's reply. With true, the service reboots, and the shadow records reason
        // "reboot_refresh_stop", the only one expected.
        NativeStandIn.receiver().notifyShutdownAndroid(true);
        PowerManager powerManager = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        assertTrue(host.runUntil(() -> !shadowOf(powerManager).getRebootReasons().isEmpty(), 5000));
        assertEquals(List.of("reboot_refresh_stop"), shadowOf(powerManager).getRebootReasons());

        // SYSTEM_POWERMODE_STATE SHUTDOWN, ordered: the manifest receiver answers POWERMODE_RESULT
        Bundle[] result = new Bundle[1];
        // result is a one-element array so the anonymous receiver can assign to it. As the final
        // receiver of the ordered broadcast, it sees the result extras the service's receiver set.
        // POWERMODE_RESULT is read only after the wait for androidNotifyShutdown(1).
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                new Intent("jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE").putExtra("SYS_PWR_STATE", 0),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        assertTrue(host.runUntil(() -> called("androidNotifyShutdown(1)"), 5000));
        assertTrue(result[0].getBoolean("POWERMODE_RESULT"));
    }
}
