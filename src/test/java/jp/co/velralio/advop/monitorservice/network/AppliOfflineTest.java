/*
 * Pushes appli_offline_ask lines through the host's controller and waits for the exact
 * set_appli_offline_ans text. Along the way it checks the APPLI_OFFLINE_ASK intents that reach the
 * apps. A temporary receiver that fills the ordered result extras flips one answer to 0. Asks
 * without an id or with an unknown mode are echoed back with ans 1 and send no intent. Finally, an
 * appli_offline_result is pushed and the intents it causes are counted.
 */
package jp.co.velralio.advop.monitorservice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller asks whether the apps may go offline, the apps are asked and the controller
 * answered; a malformed ask is answered yes without asking; the system-offline result is passed on
 * and starts the network disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class AppliOfflineTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * The match is on exact text, so key order and spacing in answer must be what the service
     * writes; answer doubles as the failure message.
     */
    private void askAndExpect(String ask, String answer) throws InterruptedException {
        host.controller.push("{\"appli_offline_ask\":" + ask + "}");
        assertTrue(answer, host.runUntil(() -> host.controller.received().contains("{\"set_appli_offline_ans\":" + answer + "}"), 5000));
    }

    @Test
    public void askAnsweredYesThenRefusedThenSystemOfflineResult() throws Exception {
        host.startConnected();

        askAndExpect("{\"id\":1,\"mode\":2,\"appli_kind\":0}", "{\"id\":1,\"mode\":2,\"appli_kind\":0,\"ans\":1}");
        Intent ask = host.sent(MS + "APPLI_OFFLINE_ASK").get(0);
        assertEquals(1, ask.getIntExtra("ID", -1));
        assertEquals(1, ask.getIntExtra("MODE", -1)); // OFFLINE as the apps see it
        // The controller's mode 2 reaches the apps unchanged as MODE_DETAIL.
        assertEquals(2, ask.getIntExtra("MODE_DETAIL", -1));
        assertEquals(0, ask.getIntExtra("APPLI_KIND", -1));

        BroadcastReceiver refuser = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With a name set in the result extras, the answer for id 2 becomes ans 0.
                getResultExtras(true).putString("RESPONCE_APPLI_NAME", "app.busy");
            }
        };
        // Registered only around the id 2 ask, so later asks are not refused by it.
        application.registerReceiver(refuser, new IntentFilter(MS + "APPLI_OFFLINE_ASK"));
        askAndExpect("{\"id\":2,\"mode\":2,\"appli_kind\":0}", "{\"id\":2,\"mode\":2,\"appli_kind\":0,\"ans\":0}");
        application.unregisterReceiver(refuser);

        // Malformed asks are answered yes at once and never reach the apps.
        askAndExpect("{\"mode\":2,\"appli_kind\":0}", "{\"id\":-1,\"mode\":2,\"appli_kind\":0,\"ans\":1}");
        // Mode 9 is also treated as malformed: it is echoed with ans 1.
        askAndExpect("{\"id\":3,\"mode\":9,\"appli_kind\":0}", "{\"id\":3,\"mode\":9,\"appli_kind\":0,\"ans\":1}");
        // Only ids 1 and 2 produced intents; the ask without an id (echoed as -1) and the mode 9
        // ask did not.
        assertEquals(2, host.sent(MS + "APPLI_OFFLINE_ASK").size());

        host.controller.push("{\"appli_offline_result\":{\"mode\":1,\"appli_kind\":0}}");
        // Waits on ADVOP_PANEL_SLEEP_READY, then checks the other intents it expects alongside it.
        assertTrue(host.runUntil(() -> host.sent(MS + "ADVOP_PANEL_SLEEP_READY").size() == 1, 5000));
        assertEquals(1, host.sent(MS + "PREPARE_NETWORK_DISCONNECT").size());
        Intent result = host.sent(MS + "APPLI_OFFLINE_RESULT").get(0);
        assertEquals(1, result.getIntExtra("MODE", -1));
        // Result mode 1 appears as both MODE and MODE_DETAIL.
        assertEquals(1, result.getIntExtra("MODE_DETAIL", -1));
    }
}
