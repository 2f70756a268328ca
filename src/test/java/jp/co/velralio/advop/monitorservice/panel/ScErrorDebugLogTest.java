/*
 * Runs three checks on one connected host: the debug-log save, the SC error path and the eMMC
 * erase counts. The erase counts are written into the folder named by MONITOR_DEVICE_DIR before
 * the start, so the service reads 3, 4000 and 3500. The log folder is found after the start,
 * snapshotted, then seeded with seven dated archives of each kind, so the save has to drop the
 * oldest. tearDown removes every file not in the snapshot and rewrites both device files to their
 * zero values.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SAVE_DEBUG_LOG leaves the debug-log archives in the service's /data folder, seven of each
 * kept; with SC reboot on (boot_state) an SC error is announced and sc672_det raised; the eMMC
 * erase counts are answered and, over the limit, the daily check tells the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ScErrorDebugLogTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String ANNOUNCE = "jp.co.velralio.advop.announce.NOTIFY_CONNECT_ERROR";
    /**
     * Null when the variable is unset, and Paths.get then throws at the first write.
     */
    private static final String DEVICE = System.getenv("MONITOR_DEVICE_DIR");
    private static final String SC672_DET = "/sys/devices/platform/mfppanel_power/sc672_det";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private File logDir;
    private List<String> before = Arrays.asList();
    private Bundle answer;

    @After
    public void tearDown() throws Exception {
        host.stop();
        // While logDir is still null, names() would fail on a null folder; looping over the empty
        // initial list deletes nothing instead.
        for (String name : logDir == null ? before : names()) {
            if (!before.contains(name)) {
                new File(logDir, name).delete();
            }
        }
        Files.write(Paths.get(DEVICE, "emmc_erase_count"), "0 0 0\n".getBytes());
        Files.write(Paths.get(SC672_DET), "0\n".getBytes());
    }

    private List<String> names() {
        return Arrays.asList(logDir.list());
    }

    private long count(String regex) {
        return names().stream().filter(name -> name.matches(regex)).count();
    }

    @Test
    public void debugLogScErrorAndEmmcCounts() throws Exception {
        Files.write(Paths.get(DEVICE, "emmc_erase_count"), "3 4000 3500\n".getBytes());
        host.startConnected();
        // the service's folder /data/<vendor>/monitorservice, seeded with seven older logs of each kind
        logDir = Arrays.stream(new File("/data").listFiles()).map(dir -> new File(dir, "monitorservice"))
                .filter(File::isDirectory).findFirst().get();
        // Taken before seeding, so the seven seeded pairs and whatever the save writes are all
        // deleted in tearDown.
        before = names();
        for (int i = 1; i <= 7; i++) {
            // i runs from 1 to 7, giving dmesg_200101_000000.zip up to dmesg_200107_000000.zip,
            // and the same dates for the micon names, so 200101 is the oldest.
            new File(logDir, "dmesg_20010" + i + "_000000.zip").createNewFile();
            new File(logDir, "dmesg_micon_20010" + i + "_000000.zip").createNewFile();
        }

        host.broadcast("-a " + MS + "SAVE_DEBUG_LOG --es APP_NAME com.example.app");
        // The oldest micon archive disappearing is taken as the end of the save and its pruning.
        assertTrue(host.runUntil(() -> !names().contains("dmesg_micon_200101_000000.zip"), 30000));
        // The digit required after dmesg_ keeps dmesg_micon_ names out of this count; seven after
        // one new archive means exactly one old one went.
        assertEquals(7, count("dmesg_[0-9].*\\.zip"));
        assertEquals(7, count("dmesg_micon_.*\\.zip"));
        assertTrue(names().contains("dmesg_200107_000000.zip") && !names().contains("dmesg_200101_000000.zip"));
        // Counts are whole numbers, so a product of 1 means each of the three kinds of archive
        // exists exactly once.
        assertEquals(1, count("bugreport_.*\\.zip") * count("dumpsys_.*\\.zip") * count("fsl_usb2_udc_.*\\.zip"));

        // SC reboot on (0); the logs are saved already, so the announce before and after them goes at once
        host.controller.push("{\"boot_state\":{\"state\":0,\"sc_reboot_setting\":0}}");
        assertTrue(host.runUntil(() -> host.controller.received().contains("{\"boot_state_ans\":{}}"), 10000));
        host.broadcast("-a jp.co.velralio.advop.legacy.NOTIFY_CONNECT_ERROR --ei sc_no 12");
        // Two announces, in send order: one before the log writing and one after, marked by
        // logWriting 0 and 1.
        assertTrue(host.runUntil(() -> host.sent(ANNOUNCE).size() == 2, 10000));
        for (int i = 0; i < 2; i++) {
            Intent announce = host.sent(ANNOUNCE).get(i);
            assertEquals(12, announce.getIntExtra("kind", -1));
            assertEquals(i, announce.getIntExtra("logWriting", -1));
            assertTrue(announce.getBooleanExtra("show", false));
        }
        // The SC error raises sc672_det; trim drops the trailing newline in the file.
        assertEquals("1", new String(Files.readAllBytes(Paths.get(SC672_DET))).trim());

        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(MS + "GET_EMMC_ERASED_BLOCK_COUNT"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        answer = getResultExtras(true);
                    }
                }, null, 0, null, null);
        assertTrue(host.runUntil(() -> answer != null, 5000));
        // The three numbers in emmc_erase_count come back as strings, in the order minimum,
        // maximum and average.
        assertEquals("3", answer.getString("MINIMUM"));
        assertEquals("4000", answer.getString("MAXIMUM"));
        assertEquals("3500", answer.getString("AVERAGE"));

        // the first check comes two minutes after the connection; 3500 is over the limit of 3000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // awaitReceived returns the controller line carrying notify_sc_stat, and it is compared
        // whole as text, so key order and spacing must match.
        assertEquals("{\"notify_sc_stat\":{\"sc_kind\":\"emmc_rewriting_limit_over\"}}",
                host.controller.awaitReceived("notify_sc_stat", 5000));
    }
}
