/*
 * Sends ordered broadcasts from the Robolectric application as an app would, and reads the
 * service's answer from the final receiver. It reads what the service announced through host.sent.
 * overlays() lists every OVERLAY_SHOW before every OVERLAY_DELETE, so the expected lists follow
 * that grouping, not time order. The display-change lock is checked three ways:
 * NOTIFY_DISABLE_DISP_CHANGE, the GET_DISABLE_DISP_CHANGE answer and the home_key_en file.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Of the registered overlays the highest level is shown (OVERLAY_SHOW / OVERLAY_DELETE), a
 * level out of range is answered but not registered; an app's disable of display changes is
 * announced, answered to GET_DISABLE_DISP_CHANGE and turns the home key off in home_key_en.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayArbitrationTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String HOME_KEY_EN = "/sys/devices/platform/imx-i2c.2/i2c-2/2-0048/home_key_en";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Starts at -1 and is overwritten by each answered ask.
     */
    private int resultCode = -1;
    private Bundle resultExtras;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Sends an ordered broadcast as an app would and keeps the service's answer. */
    private void ask(Intent intent) {
        // The initial code is -1; the final receiver keeps the code and extras the service left.
        application.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent answer) {
                resultCode = getResultCode();
                resultExtras = getResultExtras(true);
            }
        }, null, -1, null, null);
        // ask relies on host.step() so the broadcast has run before resultCode and resultExtras
        // are read.
        host.step();
    }

    private void overlay(String action, String id, int level) throws InterruptedException {
        ask(new Intent(MS + action).putExtra("ID", id).putExtra("DISPLAY_LEVEL", level));
        // A condition that is never true makes this a fixed 300 ms wait for the show and delete
        // intents.
        host.runUntil(() -> false, 300);
    }

    private List<String> overlays() {
        List<String> seen = new ArrayList<>();
        for (Intent intent : host.sent(MS + "OVERLAY_SHOW")) {
            seen.add("show " + intent.getStringExtra("ID"));
        }
        for (Intent intent : host.sent(MS + "OVERLAY_DELETE")) {
            seen.add("delete " + intent.getStringExtra("ID"));
        }
        return seen;
    }

    private boolean disableAnswered() {
        ask(new Intent(MS + "GET_DISABLE_DISP_CHANGE"));
        // getResultExtras(true) creates a Bundle if none exists, so a missing "disable" reads as
        // false.
        return resultExtras.getBoolean("disable");
    }

    private String homeKey() throws Exception {
        // trim drops the trailing newline of the file.
        return new String(Files.readAllBytes(Paths.get(HOME_KEY_EN))).trim();
    }

    @Test
    public void highestOverlayShownAndDisplayChangeDisabled() throws Exception {
        host.start();
        assertTrue(host.runUntil(() -> host.sent(MS + "CATS_CONNECTED").size() == 1, 20000));

        overlay("OVERLAY_REGISTER", "low", 10);
        overlay("OVERLAY_REGISTER", "high", 60);
        // Level 60 outranks 10, so high is shown and low deleted.
        assertEquals(Arrays.asList("show low", "show high", "delete low"), overlays());
        overlay("OVERLAY_REGISTER", "bad", 100);
        // Level 100 is answered with code 0, and the count stays 3, so nothing new is shown or
        // deleted.
        assertEquals(0, resultCode);
        assertEquals(3, overlays().size());
        overlay("OVERLAY_UNREGISTER", "high", 0);
        // Unregistering high shows low again and deletes high; the shows come first only because
        // of the grouping.
        assertEquals(Arrays.asList("show low", "show high", "show low", "delete low", "delete high"), overlays());

        assertEquals(false, disableAnswered());
        host.broadcast("-a " + MS + "SET_DISABLE_DISP_CHANGE --es appli_name com.example.copy --ez disable true");
        assertTrue(host.runUntil(() -> host.sent(MS + "NOTIFY_DISABLE_DISP_CHANGE").size() == 1, 5000));
        assertEquals(true, host.sent(MS + "NOTIFY_DISABLE_DISP_CHANGE").get(0).getBooleanExtra("disable", false));
        // home_key_en reads "0" while changes are disabled and "1" after they are enabled again.
        assertEquals("0", homeKey());
        assertEquals(true, disableAnswered());
        host.broadcast("-a " + MS + "SET_DISABLE_DISP_CHANGE --es appli_name com.example.copy --ez disable false");
        assertTrue(host.runUntil(() -> host.sent(MS + "NOTIFY_DISABLE_DISP_CHANGE").size() == 2, 5000));
        assertEquals("1", homeKey());
        assertEquals(false, disableAnswered());
    }
}
