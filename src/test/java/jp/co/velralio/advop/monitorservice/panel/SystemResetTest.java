/*
 * Feeds system_reset_info messages from the controller and reads back what the service broadcasts
 * or starts. A registered receiver stands in for the foreground app found through the shadowed
 * task list. It answers SYSTEM_RESET_CHANGE_DISP_ASK with the answer field under the app's package
 * name, so the test steers yes or no by setting that field before each push. The counts near the
 * end show that the unknown mode produces nothing. The last part switches the service into the
 * owner-forced state, then checks that the launcher's reset starts an activity instead of asking.
 */
package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's system_reset_info asks the foreground app (SYSTEM_RESET_CHANGE_DISP_ASK)
 * and on its yes takes the panel home; after an owner force transition the launcher's reset starts
 * the legacy screen; a failure is relayed as SYSTEM_RESET_FAIL and an unknown mode is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemResetTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String APP = "com.example.copy";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Read at each ask, not at registration, so changing it between pushes changes the reply.
     */
    private boolean answer;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void resetAskedOfTheForegroundAppThenHome() throws Exception {
        host.startConnected();

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(APP, APP + ".CopyActivity");
        // The service finds the foreground app from this task list; the top activity's package is
        // the key the reply is put under.
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putBoolean(APP, answer);
            }
        }, new IntentFilter(MS + "SYSTEM_RESET_CHANGE_DISP_ASK"));

        // the foreground app says yes: home; then no: the display stays
        answer = true;
        host.controller.push("{\"system_reset_info\":{\"mode\":1,\"interrupt\":0}}");
        assertTrue(host.runUntil(() -> host.sent(MS + "CHANGE_HOME_SCREEN").size() == 1, 10000));
        assertEquals(0, host.sent(MS + "CHANGE_HOME_SCREEN").get(0).getIntExtra("interrupt", -1));
        answer = false;
        host.controller.push("{\"system_reset_info\":{\"mode\":1,\"interrupt\":0}}");
        // With no, the ask is still sent, making two, while CHANGE_HOME_SCREEN stays at one, as
        // checked below.
        assertTrue(host.runUntil(() -> host.sent(MS + "SYSTEM_RESET_CHANGE_DISP_ASK").size() == 2, 10000));

        // time-up, failure, and an unknown mode (dropped)
        host.controller.push("{\"system_reset_info\":{\"mode\":0,\"interrupt\":1}}");
        host.controller.push("{\"system_reset_info\":{\"mode\":7,\"interrupt\":0}}");
        host.controller.push("{\"system_reset_info\":{\"mode\":2,\"interrupt\":1}}");
        // Only the last push's result is awaited; the counts below rely on the two earlier
        // messages having been handled by then.
        assertTrue(host.runUntil(() -> host.sent(MS + "SYSTEM_RESET_FAIL").size() == 1, 10000));
        assertEquals(1, host.sent(MS + "SYSTEM_RESET_FAIL").get(0).getIntExtra("interrupt", -1));
        Intent timeUp = host.sent(MS + "SYSTEM_RESET_INFO").get(0);
        // Mode 0 with interrupt 1 comes out as SYSTEM_RESET_INFO with owner 0 and interrupt 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(timeUp.getIntExtra("owner", -1), timeUp.getIntExtra("interrupt", -1)));
        assertEquals(1, host.sent(MS + "SYSTEM_RESET_INFO").size());
        // No new ask and no new home from modes 0, 7 and 2; among the pushed modes, only mode 1
        // asks the app.
        assertEquals(2, host.sent(MS + "SYSTEM_RESET_CHANGE_DISP_ASK").size());
        assertEquals(1, host.sent(MS + "CHANGE_HOME_SCREEN").size());

        // after the owner's force transition the launcher's reset starts the legacy screen unasked
        host.broadcast("-a jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION");
        host.broadcast("-a com.android.launcher.action.SYSTEM_RESET");
        // The condition never holds, so this just runs the host for 500 ms.
        host.runUntil(() -> false, 500);
        assertEquals(1, host.activities().size());
        Intent started = host.activities().get(0);
        assertEquals(new ComponentName("jp.co.velralio.advop.legacy", "jp.co.velralio.advop.legacy.act.LCDActivity"), started.getComponent());
        assertEquals("SYSTEM_RESET", started.getStringExtra("INTENT_REASON"));
        // Still two, so the reset after the force transition started the legacy screen without
        // asking.
        assertEquals(2, host.sent(MS + "SYSTEM_RESET_CHANGE_DISP_ASK").size());
    }
}
