/*
 * Takes the HDD export through one connected session and checks each state three ways:
 * CTL_HDD_AVAILABILITY intents, /proc/mounts and the ordered GET_CTL_HDD_AVAILABILITY answer. It
 * mounts after TOP_MFPICON_REGISTED and nfs_mount_info, and an offline ask with mode 1 unmounts.
 * The installer's START and END then bracket a temporary mount, and an appli_offline_result with
 * mode 0 mounts again. mounted and askAvailability are static so other tests can reuse them.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * nfs_mount_info mounts the controller's HDD export at /mnt/hdd and tells the apps it is
 * available; POWER_ON_HDD goes to the controller. Apps going offline unmount it; a package
 * update mounts it (removing the data of a package uninstalled meanwhile) and answers START,
 * unmounts it and answers END; back online it is mounted again.
 */
@RunWith(RobolectricTestRunner.class)
public class HddMountTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String INSTALLER = "jp.co.velralio.advop.installer.";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    static boolean mounted(String dir) {
        try {
            // The spaces around dir keep /mnt/hdd from matching a longer mount point that starts
            // with the same text.
            return new String(Files.readAllBytes(Paths.get("/proc/mounts"))).contains(" " + dir + " ");
        } catch (IOException e) {
            // Wrapped as unchecked so the method can be called inside runUntil lambdas.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Waits for exactly count intents and checks the extra of the count-th, at index count - 1.
     * equals compares boxed values, so value must have the extra's type, such as Integer 1 or
     * Boolean true.
     */
    private boolean sent(String action, int count, String key, Object value) throws InterruptedException {
        return host.runUntil(() -> host.sent(action).size() == count
                && value.equals(host.sent(action).get(count - 1).getExtras().get(key)), 10000);
    }

    /** Asks as an app does with the ordered GET_CTL_HDD_AVAILABILITY or GET_CTL_RAMDISK_AVAILABILITY. */
    static Boolean askAvailability(MonitorServiceHost host, String action) throws InterruptedException {
        // A one-element array lets the anonymous receiver store the answer; null means no answer
        // yet.
        Boolean[] available = new Boolean[1];
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(action), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // getBoolean yields false when is_available is absent.
                        available[0] = getResultExtras(true).getBoolean("is_available");
                    }
                }, null, 0, null, null);
        assertTrue(host.runUntil(() -> available[0] != null, 5000));
        return available[0];
    }

    @Test
    public void mountedOnNfsReadyUnmountedOfflineAndForAPackageUpdate() throws Exception {
        // Created before start so its removal during the package update can be seen.
        File appData = new File("target/device/export/hdd/ts/com.example.gone");
        appData.mkdirs();
        host.startConnected();

        host.broadcast("-a com.android.launcher.action.TOP_MFPICON_REGISTED");
        host.controller.push("{\"nfs_mount_info\":{\"hdd_info\":{\"mount_ready\":1}}}");
        assertTrue(sent(MS + "CTL_HDD_AVAILABILITY", 1, "is_available", true));
        assertTrue(mounted("/mnt/hdd"));
        assertTrue(askAvailability(host, MS + "GET_CTL_HDD_AVAILABILITY"));

        host.broadcast("-a " + MS + "POWER_ON_HDD --es REQUEST_APPLI_NAME com.example.app");
        assertTrue(host.runUntil(() -> host.controller.received().contains("{\"set_power_on_hdd\":{}}"), 5000));

        host.controller.push("{\"appli_offline_ask\":{\"id\":5,\"mode\":1,\"appli_kind\":0}}");
        assertTrue(sent(MS + "CTL_HDD_AVAILABILITY", 2, "is_available", false));
        // The intent can come before the unmount, so /proc/mounts is polled separately.
        assertTrue(host.runUntil(() -> !mounted("/mnt/hdd"), 10000));
        // Removed while the export is unmounted; its data is deleted at the next mount, for the
        // update.
        host.broadcast("-a android.intent.action.PACKAGE_REMOVED -d package:com.example.gone");

        host.broadcast("-a " + INSTALLER + "NOTIFY_PACKAGE_UPDATE_START");
        assertTrue(sent(INSTALLER + "RETURN_PACKAGE_UPDATE_START", 1, "result", 1));
        assertTrue(mounted("/mnt/hdd"));
        assertFalse(appData.exists());
        // During the update the export is mounted, yet apps are told it is unavailable.
        assertFalse(askAvailability(host, MS + "GET_CTL_HDD_AVAILABILITY"));
        host.broadcast("-a " + INSTALLER + "NOTIFY_PACKAGE_UPDATE_END");
        assertTrue(sent(INSTALLER + "RETURN_PACKAGE_UPDATE_END", 1, "result", 1));
        assertFalse(mounted("/mnt/hdd"));

        // Result mode 0 for the same id mounts again and sends the third intent with true.
        host.controller.push("{\"appli_offline_result\":{\"id\":5,\"mode\":0,\"appli_kind\":0}}");
        assertTrue(sent(MS + "CTL_HDD_AVAILABILITY", 3, "is_available", true));
        assertTrue(mounted("/mnt/hdd"));
    }
}
