/*
 * Drives the monitor service with shell-style broadcast command strings and checks the LED sysfs
 * files it writes under /sys/class/leds. The helpers build an LED_WRITE or TWIN_LED_WRITE command,
 * read a file trimmed of its line end, and poll led4 until its brightness and trigger both match.
 * Each request is sent before the wait that checks its effect, so the assertions follow the order
 * of the requests.
 */
package jp.co.velralio.advop.monitorservice.panel.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two apps' fax LED requests are merged (blink over on) in led4's files and cleared when both
 * release; a red state LED request lights led3 red and is announced with TWIN_LED_STATE.
 */
@RunWith(RobolectricTestRunner.class)
public class LedWriteTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    /**
     * A new host for each test instance, stopped in tearDown so no service outlives the test.
     */
    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static String file(String led, String name) {
        // Returns null instead of throwing when the file cannot be read, so a poll that runs
        // before the service has written the file fails that round and does not abort the test.
        try {
            return new String(Files.readAllBytes(Paths.get("/sys/class/leds", led, name))).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Both files must match in the same poll; after app b's flag 2, for example, brightness stays
     * "1" while trigger has to change from "none" to "timer".
     */
    private boolean fax(String brightness, String trigger) throws InterruptedException {
        return host.runUntil(() -> brightness.equals(file("led4", "brightness")) && trigger.equals(file("led4", "trigger")), 5000);
    }

    private void write(String action, String app, int ledNo, int flag) {
        host.broadcast("-a " + MS + action + " --es REQUEST_APPLI_NAME " + app + " --ei LED_NO " + ledNo + " --ei CTRL_FLAG " + flag);
    }

    @Test
    public void faxRequestsMergedAndStateLedRed() throws Exception {
        host.startConnected();

        // App a's flag 1 alone gives a steady "1" with trigger none. App b's flag 2 on top
        // switches to timer with delay_on and delay_off of 500. Dropping b returns to steady, and
        // only when a also sends 0 does brightness fall to "0".
        write("LED_WRITE", "jp.example.a", 0, 1);
        assertTrue(fax("1", "none"));
        write("LED_WRITE", "jp.example.b", 0, 2);
        assertTrue(fax("1", "timer"));
        assertEquals("500", file("led4", "delay_on"));
        assertEquals("500", file("led4", "delay_off"));
        write("LED_WRITE", "jp.example.b", 0, 0);
        assertTrue(fax("1", "none"));
        write("LED_WRITE", "jp.example.a", 0, 0);
        assertTrue(fax("0", "none"));

        write("TWIN_LED_WRITE", "jp.example.a", 0, 1);
        // Exactly one TWIN_LED_STATE must follow, carrying the same LED_NO 0 and CTRL_FLAG 1 that
        // were requested.
        assertTrue(host.runUntil(() -> "65536".equals(file("led3", "brightness")), 5000));
        List<Intent> state = host.sent(MS + "TWIN_LED_STATE");
        assertEquals(1, state.size());
        assertEquals(0, state.get(0).getIntExtra("LED_NO", -1));
        assertEquals(1, state.get(0).getIntExtra("CTRL_FLAG", -1));
    }
}
