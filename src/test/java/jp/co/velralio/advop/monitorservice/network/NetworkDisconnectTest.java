package jp.co.velralio.advop.monitorservice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The panel goes to sleep with the controller; the service asks the apps, asks the controller
 * to close the network, closes its session once the controller answers with the same id and the
 * engine is off, then confirms the disconnect to the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDisconnectTest {

    static final String MS = "jp.co.velralio.advop.monitorservice.";
    static final String CLOSE_REQ = "{\"cheetah_network_close_req\":{\"req_id\":1}}";
    static final String SESSION_CLOSE = "{\"session_close\":{}}";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Connects, turns the controller's LCD on then off, and puts the controller to sleep (CUT). */
    static void startSleep(MonitorServiceHost host) throws Exception {
        host.startConnected();
        host.broadcast("-a jp.co.velralio.advop.legacy.LCD_STATE --ei LCD_STATE 1");
        assertTrue(host.runUntil(() -> host.sent(MS + "PANEL_STATE_RESULT").size() == 1, 5000));
        host.broadcast("-a jp.co.velralio.advop.legacy.LCD_STATE --ei LCD_STATE 0");
        assertTrue(host.runUntil(() -> host.controller.received().contains("{\"set_ope_panle_staus_info\":{\"state\":1}}"), 5000));
        // Only this power_mode_result leads to the close request with req_id 1; the other fields
        // are just what the service expects to parse.
        host.controller.push("{\"power_mode_result\":{\"id\":2,\"save_mode\":4,\"result\":1,\"reason\":0,"
                + "\"op_panel\":0,\"plt_eng_stat\":0,\"rapi_comm_stat\":0,\"prohibit_job\":0}}");
        assertTrue(host.runUntil(() -> host.controller.received().contains(CLOSE_REQ), 10000));
        assertEquals(1, host.sent(MS + "PREPARE_NETWORK_DISCONNECT").size());
    }

    /**
     * The session is closed only once this engine-off state has also arrived.
     */
    static void engineOff(MonitorServiceHost host) {
        host.broadcast("-a jp.co.velralio.advop.legacy.SYSTEM_POWERMODE_STATE --ei SYS_PWR_STATE 1");
    }

    @Test
    public void sessionClosedAfterTheMatchingCloseResult() throws Exception {
        startSleep(host);
        // The req_id matches CLOSE_REQ's 1, so the service accepts this result.
        host.controller.push("{\"cheetah_network_close_result\":{\"req_id\":1,\"result\":1}}");
        // Waits the full second so the result is handled before the engine goes off, which is the
        // order this test covers.
        host.runUntil(() -> false, 1000);
        engineOff(host);
        // well before the 7 s the service would wait for a missing result
        assertTrue(host.runUntil(() -> host.sent(MS + "NETWORK_DISCONNECT_CONFIRM").size() == 1, 3000));
        List<String> received = host.controller.received();
        // If SESSION_CLOSE is missing, indexOf gives -1 and this check fails as well.
        assertTrue(received.indexOf(CLOSE_REQ) < received.indexOf(SESSION_CLOSE));
        // The controller side must also see the session end.
        assertTrue(host.runUntil(() -> host.controller.sessionCount() == 0, 2000));
    }
}
