package jp.co.velralio.advop.monitorservice.app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;
import jp.co.velralio.advop.stubs.NativeStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The apps' key and window broadcasts reach the device through the native library, and the
 * touch panel's calibration is reset every 30 minutes while the panel is on.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysAndNativeNotificationsTest {

    /**
     * A real filesystem path that the test writes and reads directly, so its directory must exist
     * and be writable where the test runs.
     */
    private static final Path IC_RESET_FLAG = Paths.get("/sys/bus/i2c/drivers/rohm-i2c/1-0040/ic_reset_flag");

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void keysAndWindowsReachTheDeviceAndCalibrationIsReset() throws Exception {
        host.start();
        assertTrue(host.runUntil(() -> host.sent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED").size() == 1, 20000));
        // Calls made during start-up are skipped by comparing only the part of the list from this
        // size on.
        int before = NativeStandIn.calls().size();

        host.broadcast("-a jp.co.velralio.advop.legacy.HARD_KEY_INFO --ei STATE 1 --ei KEY_CODE 143");
        host.broadcast("-a com.android.SEND_KEY_EVENT --ei action 0 --ei code 4");
        host.broadcast("-a jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON --ei state 1");
        host.broadcast("-a jp.co.velralio.advop.legacy.DRAWING_SHUTDOWN_WINDOW");
        host.broadcast("-a jp.co.velralio.advop.legacy.NOTIFY_EMERGENCY_WINDOW_PAINT --ei MESSAGE 3");
        host.broadcast("-a jp.co.velralio.advop.legacy.NOTIFY_SEND_OCSREADY");
        host.broadcast("-a jp.co.velralio.advop.monitorservice.COLD_BOOT_ONCE");
        List<String> calls = NativeStandIn.calls();
        // The sublist must equal this list exactly, so an extra, missing or reordered call fails
        // the test.
        assertEquals(List.of("androidNotifyKeyExtInfo(1,143)", "androidNotifyKeyBackInfo(0)", "androidNotifyKeyStopInfo(1)",
                "androidNotifyShutdownWindowDisplayed()", "androidNotifyShutdown(0)", "androidSetWatchdog(2)",
                "androidSetColdBootOnce()"), calls.subList(before, calls.size()));
        // The MESSAGE value 3 must be passed on unchanged; the default of 0 makes a missing extra
        // fail.
        assertEquals(3, host.sent("jp.co.velralio.advop.monitorservice.REQUEST_EMERGENCY_WINDOW_PAINT").get(0)
                .getIntExtra("MESSAGE", 0));

        // the panel is on since the start: 30 minutes later the calibration thread writes the code
        Files.writeString(IC_RESET_FLAG, "0");
        // The shadow clock jumps 30 minutes at once, but the thread runs on its own, so the loop
        // below polls the file for up to 5 s of real time.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        long end = System.currentTimeMillis() + 5000;
        while (!"1".equals(Files.readString(IC_RESET_FLAG).trim()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Asserted again after the loop, because the loop also ends when the 5 s run out.
        assertEquals("1", Files.readString(IC_RESET_FLAG).trim());
    }
}
