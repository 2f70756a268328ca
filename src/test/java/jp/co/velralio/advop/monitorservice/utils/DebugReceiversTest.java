/*
 * Checks that two debug receivers each turn a broadcast into one PowerModeAsk event on a queue the
 * test shares with them. TestBroadcastReceiver is registered directly and reads the extras CMD, ID
 * and MODE. TestCatsEventReceiver reads lowercase id and mode. The test registers nothing for it,
 * so its broadcast reaches it only through what its constructor sets up with the ControllerManager
 * built on the same queue.
 */
package jp.co.velralio.advop.monitorservice.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.monitorservice.controller.ControllerManager;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The debug receivers, built as the branches of their flags build them, put the event a debug
 * broadcast names on the service's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugReceiversTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Shared with both receivers; each assertion takes exactly one event from it.
     */
    private final BlockingQueue<MonitorServiceEvent> queue = new LinkedBlockingQueue<>();

    private void assertPowerModeAsk(int id, int mode) throws InterruptedException {
        // Robolectric delivers sent broadcasts only when the main looper runs, so it is idled
        // before polling.
        shadowOf(Looper.getMainLooper()).idle();
        // A null result after 5 seconds makes the next line throw, which fails the test.
        MonitorServiceEvent event = queue.poll(5, TimeUnit.SECONDS);
        assertEquals(PowerModeAsk.getResourceName(), event.getName());
        PowerModeAsk ask = (PowerModeAsk) event.getObject();
        assertEquals(Integer.valueOf(id), ask.getId());
        assertEquals(Integer.valueOf(mode), ask.getSaveModeRaw());
    }

    @Test
    public void debugBroadcastsReachTheQueue() throws Exception {
        application.registerReceiver(new TestBroadcastReceiver(queue),
                new IntentFilter(TestBroadcastReceiver.INTENT_ACTION_DEBUG_ACTION));
        application.sendBroadcast(new Intent(TestBroadcastReceiver.INTENT_ACTION_DEBUG_ACTION)
                .putExtra("CMD", "POWER_MODE_ASK").putExtra("ID", 3).putExtra("MODE", 2));
        assertPowerModeAsk(3, 2);

        // Nothing keeps a reference to the receiver; the ControllerManager gives it the shared
        // queue.
        new TestCatsEventReceiver(application, new ControllerManager(application, queue), null);
        application.sendBroadcast(new Intent(TestCatsEventReceiver.INTENT_ACTION_POWER_MODE_ASK)
                .putExtra("id", 5).putExtra("mode", 4));
        assertPowerModeAsk(5, 4);
    }
}
