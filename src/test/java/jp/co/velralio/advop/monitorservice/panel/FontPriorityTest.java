package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once connected the service asks the controller's sysconfig for the machine destination
 * again each second while it is unknown; for Taiwan (4) it renames the device's font folder gen to
 * twn and asks for the reboot that applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class FontPriorityTest {

    static final String REBOOT = "jp.co.velralio.advop.monitorservice.REBOOT_FOR_CHANGE_FONT_PRIORITY";
    static final File FONTDST = new File("/factory/misc/fontdst");

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
        // Puts gen back for the next test. Does nothing if the folder was never renamed.
        new File(FONTDST, "twn").renameTo(new File(FONTDST, "gen"));
    }

    private long sysconfigAsks() {
        return host.controller.received().stream().filter(line -> line.startsWith("{\"get_sysconfig\"")).count();
    }

    @Test
    public void fontFolderRenamedForTaiwan() throws Exception {
        host.start();
        // Two asks show that the request is repeated while the destination is unknown.
        assertTrue(host.runUntil(() -> sysconfigAsks() >= 2, 20000));
        assertTrue(host.sent(REBOOT).isEmpty());
        assertArrayEquals(new String[] {"gen"}, FONTDST.list());

        host.controller.setSysconfig(Collections.singletonMap("machine_destination", 4));
        assertTrue(host.runUntil(() -> host.sent(REBOOT).size() == 1, 5000));
        // The default is true, so this passes only if REBOOT is present and false.
        assertFalse(host.sent(REBOOT).get(0).getBooleanExtra("REBOOT", true));
        assertArrayEquals(new String[] {"twn"}, FONTDST.list());
        // After 1.5 s there is still a single reboot request, so a known destination is not acted
        // on twice.
        host.runUntil(() -> false, 1500);
        assertEquals(1, host.sent(REBOOT).size());
    }
}
