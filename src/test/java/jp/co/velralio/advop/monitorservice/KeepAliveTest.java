/*
 * Checks the keep-alive alarm. After the host starts and delivers BOOT_COMPLETED, exactly one
 * RUN_SERVICES alarm exists, of type ELAPSED_REALTIME with a 30000 ms interval, and a second boot
 * must not add another. Firing that alarm must start MonitorService with RUN_SERVICES while
 * keeping the same service instance. The host is stopped after each test.
 */
package jp.co.velralio.advop.monitorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * BOOT_COMPLETED registers one 30 s repeating RUN_SERVICES alarm, and its broadcast reaches the
 * running MonitorService.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /**
     * Alarms are told apart by the action of the intent saved in their PendingIntent, not by their
     * type or time.
     */
    private static final String RUN_SERVICES = "jp.co.velralio.advop.monitorservice.RUN_SERVICES";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private final Application application = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Reads the alarm manager's schedule afresh on each call, so every assertion sees the alarms
     * as they are at that moment.
     */
    private List<ScheduledAlarm> runServicesAlarms() {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (RUN_SERVICES.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void oneAlarmWhoseBroadcastReachesTheService() throws Exception {
        host.start();
        MonitorService service = host.service(MonitorService.class);
        assertNotNull(service);
        assertEquals(1, runServicesAlarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, runServicesAlarms().get(0).getType());
        assertEquals(30000, runServicesAlarms().get(0).getIntervalMs());

        // A repeated boot must replace the alarm, not add to it, so the count stays 1.
        host.broadcast("-a android.intent.action.BOOT_COMPLETED");
        assertEquals(1, runServicesAlarms().size());

        // Firing only queues the PendingIntent's work on the main looper; idle runs it so the
        // start request shows up.
        shadowOf(alarmManager).fireAlarm(runServicesAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued, so host.step below still takes it and hands it to the
        // existing service.
        Intent started = shadowOf(application).peekNextStartedService();
        assertEquals(RUN_SERVICES, started.getAction());
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        host.step();
        // Same instance, because the host reuses the ServiceController it built and only calls
        // onStartCommand again.
        assertSame(service, host.service(MonitorService.class));
    }
}
