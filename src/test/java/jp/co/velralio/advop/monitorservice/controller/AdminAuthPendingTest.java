package jp.co.velralio.advop.monitorservice.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While an administrator authenticates with a certificate device (the first auth_info after
 * connecting, admin bits 0x12, auth_dev 1) the controller's other notices are held back and
 * delivered about three seconds later; the auth_info itself goes on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminAuthPendingTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void noticeHeldDuringAdminAuthThenDelivered() throws Exception {
        host.startConnected();

        // admin 18 is 0x12. Being the first auth_info since connecting, it starts the hold.
        host.controller.push("{\"auth_info\":{\"admin\":18,\"auth_dev\":1}}");
        // Pushed right after, so it falls inside the hold.
        host.controller.push("{\"sysparam\":{\"langcode\":1}}");
        assertTrue(host.runUntil(() -> host.sent(MS + "DID_CHANGE_RESOURCE.AuthInfo").size() == 1, 5000));
        // 1.5 s into a hold of about three seconds, Sysparam must not yet have been broadcast.
        host.runUntil(() -> false, 1500);
        assertEquals(0, host.sent(MS + "DID_CHANGE_RESOURCE.Sysparam").size());
        // After the hold ends, it must arrive within 5 s more.
        assertTrue(host.runUntil(() -> host.sent(MS + "DID_CHANGE_RESOURCE.Sysparam").size() == 1, 5000));
    }
}
