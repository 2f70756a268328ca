/*
 * Drives the service through the panel's sleep preparation and checks that the HDD it mounted is
 * released along the way. The host is started connected, and the launcher registration plus the
 * controller's mount_ready bring the first CTL_HDD_AVAILABILITY and a mount at /mnt/hdd. A
 * power_mode_result, the energy-save touch and PANEL_STATE 1 then put the panel off, and raising
 * the ponope_n line starts the timer. That shared sysfs file is the one piece of state outside the
 * host, so tearDown puts it back.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.io.IOException;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * When the panel prepares to sleep (engine off, panel off, then the panel-off timer) the
 * mounted HDD is unmounted, the apps are told it is unavailable, and the sleep step that waits on
 * the HDD is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class HddSleepUnmountTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String PONOPE = "/sys/devices/platform/mfppanel_power/ponope_n";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        // Lowered before the host stops, so the next test does not begin with the panel-off line
        // already at 1.
        ponope("0");
        host.stop();
    }

    private static void ponope(String value) throws IOException {
        try (FileWriter writer = new FileWriter(PONOPE)) {
            writer.write(value);
        }
    }

    @Test
    public void unmountedWhenThePanelPreparesToSleep() throws Exception {
        host.startConnected();
        host.broadcast("-a com.android.launcher.action.TOP_MFPICON_REGISTED");
        host.controller.push("{\"nfs_mount_info\":{\"hdd_info\":{\"mount_ready\":1}}}");
        // Exactly one availability broadcast must come from mount_ready before any sleep step; the
        // second one, checked below, belongs to the unmount.
        assertTrue(host.runUntil(() -> host.sent(MS + "CTL_HDD_AVAILABILITY").size() == 1, 10000));
        assertTrue(HddMountTest.mounted("/mnt/hdd"));

        host.controller.push("{\"power_mode_result\":{\"id\":8,\"save_mode\":4,\"result\":1,\"reason\":0,"
                + "\"op_panel\":0,\"plt_eng_stat\":0,\"rapi_comm_stat\":0,\"prohibit_job\":0}}");
        assertTrue(host.runUntil(() -> host.controller.received().stream()
                .anyMatch(line -> line.startsWith("{\"set_power_mode_result_ans\"")), 10000));
        host.broadcast("-a jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON");
        assertTrue(host.runUntil(() -> host.sent(MS + "PANEL_STATE_RESULT").stream()
                .anyMatch(intent -> intent.getIntExtra("PANEL_STATE", -1) == 1), 10000));
        ponope("1");

        // Allows up to 40 s because the unmount follows the panel-off timer, not the write itself;
        // the second broadcast and the unmount must both hold at the same poll.
        assertTrue(host.runUntil(() -> host.sent(MS + "CTL_HDD_AVAILABILITY").size() == 2
                && !HddMountTest.mounted("/mnt/hdd"), 40000));
        // The default is true, so a missing is_available extra fails here as well as a true one.
        assertFalse(host.sent(MS + "CTL_HDD_AVAILABILITY").get(1).getBooleanExtra("is_available", true));
        assertTrue(host.runUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.equals("Ans to PanelStateServer PrepareSleep : HDD_MOUNT")), 5000));
    }
}
