package jp.co.velralio.advop.monitorservice.network;

import static jp.co.velralio.advop.monitorservice.network.NetworkDisconnectTest.MS;
import static jp.co.velralio.advop.monitorservice.network.NetworkDisconnectTest.SESSION_CLOSE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The panel's sleep without the controller's close result: a result for another request id does not count, and
 * after 7 s the service goes on as if the result had come.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDisconnectTimeoutTest {

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void sessionClosedAfterTheCloseResultTimedOut() throws Exception {
        NetworkDisconnectTest.startSleep(host);
        // req_id 9 does not match the request's 1, so the service ignores it.
        host.controller.push("{\"cheetah_network_close_result\":{\"req_id\":9,\"result\":1}}");
        NetworkDisconnectTest.engineOff(host);
        // The two 5 s waits span 10 s around the 7 s timeout: no close comes before it, and one
        // comes after it.
        assertFalse(host.runUntil(() -> host.controller.received().contains(SESSION_CLOSE), 5000));
        assertTrue(host.runUntil(() -> host.controller.received().contains(SESSION_CLOSE)
                && host.sent(MS + "NETWORK_DISCONNECT_CONFIRM").size() == 1, 5000));
    }
}
