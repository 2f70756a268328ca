package jp.co.velralio.advop.monitorservice.app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's CONTROLLER_STATE_REQUEST is answered at once and, when accepted, sent to the
 * controller as set_sys_stat_req, and the controller's success is told as SYSTEM_STATE_REQUESTED;
 * the one-way variant is answered with CONTROLLER_STATE_REQUEST_ONE_WAY_RES.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerStateRequestTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private int resultCode;
    private Bundle resultExtras;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Sends the ordered request as an app would and waits for the service's answer. */
    private void request(int state) throws InterruptedException {
        // Cleared so the wait below ends on this request's answer, not the previous one.
        resultExtras = null;
        Intent intent = new Intent(MS + "CONTROLLER_STATE_REQUEST").putExtra("REQUEST_APPLI_NAME", "com.example.app")
                .putExtra("STATE", state);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent answer) {
                resultCode = getResultCode();
                // getResultExtras(true) always gives a bundle, so a non-null value marks that the
                // final receiver ran.
                resultExtras = getResultExtras(true);
            }
        }, null, 1, null, null);
        assertTrue(host.runUntil(() -> resultExtras != null, 5000));
    }

    @Test
    public void requestAcceptedAndSentToTheController() throws Exception {
        host.startConnected();

        // the controller is in standby already
        request(1);
        assertEquals(-1, resultCode);
        // The default -9 makes a missing FAIL_REASON fail rather than pass as 0 or 1.
        assertEquals(1, resultExtras.getInt("FAIL_REASON", -9));

        // an app may ask 0, 1 or 2 only
        host.broadcast("-a " + MS + "CONTROLLER_STATE_REQUEST_ONE_WAY --es REQUEST_APPLI_NAME com.example.app --ei STATE 3 --ei REQUEST_ID 5");
        // The one-way request gets no ordered result. Its answer is a separate broadcast carrying
        // the same REQUEST_ID.
        Intent res = host.sent(MS + "CONTROLLER_STATE_REQUEST_ONE_WAY_RES").get(0);
        assertEquals(5, res.getIntExtra("REQUEST_ID", -9));
        assertEquals(false, res.getBooleanExtra("RESULT", true));
        assertEquals(0, res.getIntExtra("FAIL_REASON", -9));

        // night mode; the service's own first request after a result (operation on, code 0) goes first
        host.controller.push("{\"power_mode_result\":{\"id\":1,\"save_mode\":3,\"result\":1,\"reason\":0,"
                + "\"op_panel\":0,\"plt_eng_stat\":0,\"rapi_comm_stat\":0,\"prohibit_job\":0}}");
        // Waiting for the service's own stat 0 keeps it apart from the app's request below.
        assertTrue(host.runUntil(() -> host.controller.received().contains("{\"set_sys_stat_req\":{\"stat\":0}}"), 10000));

        // standby is OPE_ON_PLOT_READY, code 8 in ControllerManager's list
        int told = host.sent(MS + "SYSTEM_STATE_REQUESTED").size();
        request(1);
        assertEquals(0, resultCode);
        // The answer came at once, while the set_sys_stat_req reaches the controller later.
        assertTrue(host.runUntil(() -> host.controller.received().contains("{\"set_sys_stat_req\":{\"stat\":8}}"), 10000));
        // the controller accepts it, so the app is told its standby came (STAT 1)
        assertTrue(host.runUntil(() -> host.sent(MS + "SYSTEM_STATE_REQUESTED").size() > told, 5000));
        // told was the count before this request, so get(told) is the first SYSTEM_STATE_REQUESTED
        // after it.
        assertEquals(1, host.sent(MS + "SYSTEM_STATE_REQUESTED").get(told).getIntExtra("STAT", -9));
    }
}
