/*
 * Each ask broadcasts AVAILABILITY_ASK and reads the newest AVAILABILITY_RESULT, which must echo
 * APP_NAME with WAIT_TIME 100. The holder keeps the slot until its TERMINATION broadcast. An
 * appli_offline_result pushed by the controller sends FORCED_TERMINATION to the current holder,
 * and later asks are refused.
 */
package jp.co.velralio.advop.monitorservice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Apps ask for the one high-speed controller communication slot, free it, and are told to
 * end when the service prepares to disconnect from the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class HighSpeedControllerCommunicationTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    /**
     * Ends in an underscore; suffixes such as AVAILABILITY_ASK are appended to it.
     */
    private static final String ACTION = MS + "action.HIGH_SPEED_CONTROLLER_COMMUNICATION_";

    private final MonitorServiceHost host = new MonitorServiceHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private Intent ask(String app) throws InterruptedException {
        // sent accumulates, so the wait needs a count above the one taken before this ask.
        int before = host.sent(ACTION + "AVAILABILITY_RESULT").size();
        host.broadcast("-a " + ACTION + "AVAILABILITY_ASK --es APP_NAME " + app + " --ei TYPE 0");
        assertTrue(host.runUntil(() -> host.sent(ACTION + "AVAILABILITY_RESULT").size() > before, 5000));
        List<Intent> results = host.sent(ACTION + "AVAILABILITY_RESULT");
        // The last result is the reply to this ask.
        Intent result = results.get(results.size() - 1);
        assertEquals(app, result.getStringExtra("APP_NAME"));
        assertEquals(100, result.getIntExtra("WAIT_TIME", -1));
        return result;
    }

    @Test
    public void slotGrantedRefusedFreedAndForceEnded() throws Exception {
        host.startConnected();

        assertTrue(ask("app.a").getBooleanExtra("AVAILABILITY", false));
        Intent refused = ask("app.b");
        assertEquals(false, refused.getBooleanExtra("AVAILABILITY", true));
        // A refused reply names the current holder in USING_APP_NAME.
        assertEquals("app.a", refused.getStringExtra("USING_APP_NAME"));

        host.broadcast("-a " + ACTION + "TERMINATION --es APP_NAME app.a");
        // Once app.a ends its use, the same ask by app.b is granted.
        assertTrue(ask("app.b").getBooleanExtra("AVAILABILITY", false));

        // The system going offline prepares the disconnect from the controller.
        host.controller.push("{\"appli_offline_result\":{\"mode\":1,\"appli_kind\":0}}");
        assertTrue(host.runUntil(() -> host.sent(ACTION + "FORCED_TERMINATION").size() == 1, 5000));
        assertEquals("app.b", host.sent(ACTION + "FORCED_TERMINATION").get(0).getStringExtra("APP_NAME"));
        // The default true makes a missing extra fail; after the forced end, app.a is still
        // refused.
        assertEquals(false, ask("app.a").getBooleanExtra("AVAILABILITY", true));
    }
}
