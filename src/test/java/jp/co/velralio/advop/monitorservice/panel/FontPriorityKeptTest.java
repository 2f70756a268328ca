/*
 * Sets machine_destination 0 before the start, waits for the single
 * REBOOT_FOR_CHANGE_FONT_PRIORITY intent and checks that FONTDST still holds only gen. It reuses
 * the constants of FontPriorityTest.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** For a destination whose fonts are the general set (0) the font folder gen is left as it is. */
@RunWith(RobolectricTestRunner.class)
public class FontPriorityKeptTest {

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void fontFolderLeftForDomestic() throws Exception {
        // Set before start so the first sysconfig answer already carries 0.
        host.controller.setSysconfig(Collections.singletonMap("machine_destination", 0));
        host.start();
        assertTrue(host.runUntil(() -> host.sent(FontPriorityTest.REBOOT).size() == 1, 20000));
        assertArrayEquals(new String[] {"gen"}, FontPriorityTest.FONTDST.list());
    }
}
