/*
 * Sets up a quick-boot start by writing boot condition 4 into the device directory and the qboot
 * preference before the service starts, then walks through sleep, wake and the re-arming of the
 * flag. The device directory comes from the MONITOR_DEVICE_DIR environment variable. The test
 * writes the wakeup file under mfppanel_power to play the device. tearDown removes the boot
 * condition and resets wakeup to 0, so later tests start from a plain boot.
 */
package jp.co.velralio.advop.monitorservice.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;
import jp.co.velralio.advop.stubs.NativeStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a quick boot (boot condition 4) NOTIFY_GOTOSLEEP_READY turns wireless off for the while,
 * clears the qboot flag and puts the panel to sleep; waking turns wireless back on. The device's
 * writeRebootForQuickBoot sets the flag again and tells the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickBootTest {

    private static final String WIRELESS = "com.android.settings.SET_TEMPORARILY_WIRELESS_SETTINGS_ENABLE";
    private static final Path BOOT_CONDITION = Paths.get(System.getenv("MONITOR_DEVICE_DIR"), "boot_condition");
    private static final Path WAKEUP = Paths.get("/sys/devices/platform/mfppanel_power/wakeup");

    private final MonitorServiceHost host = new MonitorServiceHost();
    /**
     * The preference file and key that the service clears and sets again. commit() writes
     * synchronously, so the true value is stored before host.start() runs.
     */
    private final SharedPreferences qboot = RuntimeEnvironment.getApplication()
            .getSharedPreferences("moniserv_qboot", Context.MODE_PRIVATE);

    @After
    public void tearDown() throws Exception {
        Files.deleteIfExists(BOOT_CONDITION);
        Files.write(WAKEUP, "0".getBytes());
        host.stop();
    }

    @Test
    public void gotoSleepReadyPreparesSleepsAndWakes() throws Exception {
        Files.write(BOOT_CONDITION, "4".getBytes());
        qboot.edit().putBoolean("qboot", true).commit();
        host.start();

        host.broadcast("-a jp.co.velralio.advop.legacy.NOTIFY_GOTOSLEEP_READY");
        // Waits for both effects together: one wireless request and the flag cleared. The
        // getBoolean default of true keeps a missing key from passing as cleared.
        assertTrue(host.runUntil(() -> host.sent(WIRELESS).size() == 1 && !qboot.getBoolean("qboot", true), 5000));
        assertEquals(false, host.sent(WIRELESS).get(0).getBooleanExtra("enable", true));

        // The settings reply confirming wireless off is sent before wakeup is written. Writing 3
        // to wakeup then yields one PANEL_WAKEUP_INFO with STATE 2 and a second wireless request
        // with enable true.
        host.broadcast("-a com.android.settings.NOTIFY_TEMPORARILY_WIRELESS_SETTINGS_ENABLE --ez enable false --ez result true");
        Files.write(WAKEUP, "3".getBytes());
        String wakeupInfo = "jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO";
        assertTrue(host.runUntil(() -> host.sent(wakeupInfo).size() == 1 && host.sent(WIRELESS).size() == 2, 10000));
        assertEquals(2, host.sent(wakeupInfo).get(0).getIntExtra("STATE", -1));
        assertEquals(true, host.sent(WIRELESS).get(1).getBooleanExtra("enable", false));

        // Calls the device's callback directly. host.step() lets the service handle it before the
        // flag and the REBOOT_FOR_QUICK_BOOT count are read.
        NativeStandIn.receiver().writeRebootForQuickBoot();
        host.step();
        assertTrue(qboot.getBoolean("qboot", false));
        assertEquals(1, host.sent("jp.co.velralio.advop.monitorservice.REBOOT_FOR_QUICK_BOOT").size());
    }
}
