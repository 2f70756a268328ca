/*
 * Brings the controller's HDD to the mounted state and confirms the apps were told it is
 * available. It then pushes suppress_info with mode 1 and waits up to 10 s for the exact answer
 * echoing id 9, mode 1 and detail_info 0.
 */
package jp.co.velralio.advop.monitorservice.power;

import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the controller's HDD mounted, suppress_info SC_REBOOT unmounts it and answers the
 * controller once both the unmount and the apps' ask have ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ScRebootSuppressTest {

    private static final String HDD_AVAILABILITY = "jp.co.velralio.advop.monitorservice.CTL_HDD_AVAILABILITY";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void scRebootAnsweredAfterTheHddUnmount() throws Exception {
        host.startConnected();
        // Sent before the mount notice; afterwards the test expects exactly one
        // CTL_HDD_AVAILABILITY, with is_available true.
        host.broadcast("-a com.android.launcher.action.TOP_MFPICON_REGISTED");
        host.controller.push("{\"nfs_mount_info\":{\"hdd_info\":{\"mount_ready\":1}}}");
        assertTrue(host.runUntil(() -> host.sent(HDD_AVAILABILITY).size() == 1, 10000));
        assertTrue(host.sent(HDD_AVAILABILITY).get(0).getBooleanExtra("is_available", false));

        host.controller.push("{\"suppress_info\":{\"id\":9,\"mode\":1,\"detail_info\":0}}");
        assertTrue(host.runUntil(() -> host.controller.received()
                .contains("{\"set_suppress_ans\":{\"id\":9,\"mode\":1,\"detail_info\":0}}"), 10000));
    }
}
