package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The HDD mount's error path: with the RAM disk as the target (sysconfig) and its export missing,
 * the mount fails and is retried every second up to 30 times; then the installer waiting on it
 * gets NG and the RAM disk is reported unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class HddMountRetryTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String INSTALLER = "jp.co.velralio.advop.installer.";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Failures are counted from the service's log lines beginning "Mount is Fail[".
     */
    private static long failures() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("Mount is Fail[")).count();
    }

    @Test
    public void aFailingMountIsRetriedThenReportedUnavailable() throws Exception {
        File export = new File("target/device/export/ramdisk3");
        // The export is removed so that every mount attempt fails.
        export.delete();
        assertFalse(export.exists());
        host.startConnected();

        // hdd_connect 0 with ram_disk_exist 1 makes the RAM disk the mount target.
        host.controller.push("{\"sysconfig\":{\"hdd_connect\":0,\"ram_disk_exist\":1}}");
        host.broadcast("-a com.android.launcher.action.TOP_MFPICON_REGISTED");
        host.controller.push("{\"nfs_mount_info\":{\"ram_disk_info\":{\"mount_ready\":1}}}");
        // Three failures show the retries are already running before the installer asks.
        assertTrue(host.runUntil(() -> failures() == 3, 10000));
        host.broadcast("-a " + INSTALLER + "NOTIFY_PACKAGE_UPDATE_START");

        // 60 s is enough for 30 retries at one a second.
        assertTrue(host.runUntil(() -> host.sent(INSTALLER + "RETURN_PACKAGE_UPDATE_START").size() == 1, 60000));
        // 0 is NG; a successful mount answers 1.
        assertEquals(0, host.sent(INSTALLER + "RETURN_PACKAGE_UPDATE_START").get(0).getIntExtra("result", -1));
        // Exactly 30: no retries are made past the limit.
        assertEquals(30, failures());
        assertFalse(HddMountTest.askAvailability(host, MS + "GET_CTL_RAMDISK_AVAILABILITY"));
        assertFalse(HddMountTest.mounted("/mnt/ramdisk"));
    }
}
