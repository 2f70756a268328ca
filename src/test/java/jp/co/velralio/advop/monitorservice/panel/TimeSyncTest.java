/*
 * Pushes time_zone_settings and system_time to the service, then reads the zone from
 * TimeZone.getDefault() and the clock from the shadowed AlarmManager.setTime calls. The zone is
 * tz_offset minutes, plus dst_offset when isdst is 1: 555 minutes gives +09:15, and 60 more gives
 * +10:15.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The controller's time zone (tz_offset, plus dst_offset when system_time says isdst) sets the
 * zone the code computes, and system_time sets the clock; a local_time under 12 characters is
 * ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimeSyncTest.ClockAlarmManager.class)
public class TimeSyncTest {

    /** The host's AlarmManager sets the default zone but has no clock: the times asked are kept. */
    @Implements(AlarmManager.class)
    public static class ClockAlarmManager extends ShadowAlarmManager {
        /**
         * Static because Robolectric creates the shadow instance; the test reads the size and the
         * last entry while setTime adds to the list.
         */
        static final List<Long> times = new CopyOnWriteArrayList<>();

        @Implementation
        protected void setTime(long millis) {
            times.add(millis);
        }
    }

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void systemTime(String localTime, int isdst) throws InterruptedException {
        int before = ClockAlarmManager.times.size();
        host.controller.push("{\"system_time\":{\"local_time\":\"" + localTime + "\",\"isdst\":" + isdst + "}}");
        // The wait's result is ignored: for a rejected local_time nothing is added, and this
        // simply waits out the 3 s.
        host.runUntil(() -> ClockAlarmManager.times.size() > before, 3000);
    }

    private static long lastSecond() {
        // Divides by 1000 to get whole seconds, so the milliseconds in the set time do not affect
        // the comparison with toEpochSecond.
        return ClockAlarmManager.times.get(ClockAlarmManager.times.size() - 1) / 1000;
    }

    @Test
    public void zoneAndClockFromTheController() throws Exception {
        host.startConnected();

        host.controller.push("{\"time_zone_settings\":{\"tz_offset\":555,\"dst_offset\":60,\"dst_start\":\"0301\",\"dst_end\":\"1101\"}}");
        // Twelve characters in the yyyyMMddHHmm form, taken with 0 seconds.
        systemTime("202501021530", 0);
        assertEquals("GMT+09:15", TimeZone.getDefault().getID());
        assertEquals(OffsetDateTime.parse("2025-01-02T15:30:00+09:15").toEpochSecond(), lastSecond());

        systemTime("20250102153045", 1);
        assertEquals("GMT+10:15", TimeZone.getDefault().getID());
        assertEquals(OffsetDateTime.parse("2025-01-02T15:30:45+10:15").toEpochSecond(), lastSecond());

        host.controller.push("{\"time_zone_settings\":{\"tz_offset\":-300,\"dst_offset\":60,\"dst_start\":\"0301\",\"dst_end\":\"1101\"}}");
        // Ten characters is under the minimum of 12, so there is no setTime, and the zone stays
        // +10:15 even though a -300 offset was pushed.
        systemTime("2025010215", 0);
        assertEquals(2, ClockAlarmManager.times.size());
        assertEquals("GMT+10:15", TimeZone.getDefault().getID());
    }
}
