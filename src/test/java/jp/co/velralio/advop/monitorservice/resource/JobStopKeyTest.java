/*
 * Drives the stop key through three phases: all jobs as the target, the displayed job as the
 * target with an app that accepts once and then refuses, and key presses around a logout.
 * stopTarget pushes job_stop_setting and waits for a new DID_CHANGE_RESOURCE.Sysparam broadcast,
 * so the key is never pressed against the old target. The asks counter belongs to the receiver
 * registered in the second phase and sets its answer: true on the first ask, false after.
 */
package jp.co.velralio.advop.monitorservice.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The panel's stop key (legacy.PRE_TOUCH_STOP_BUTTON) asks the apps named by the controller's
 * job-stop target, then sends legacy.TOUCH_STOP_BUTTON and JOB_STOP_KEY_ACCEPT_RESULT; the key is
 * ignored while a logout runs.
 */
@RunWith(RobolectricTestRunner.class)
public class JobStopKeyTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    private static final String STOP_KEY = "-a jp.co.velralio.advop.legacy.PRE_TOUCH_STOP_BUTTON";
    private static final String TOUCH_STOP = "jp.co.velralio.advop.legacy.TOUCH_STOP_BUTTON";

    private final MonitorServiceHost host = new MonitorServiceHost();
    private int asks;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void stopTarget(int target) throws InterruptedException {
        // Counts the Sysparam broadcasts before pushing, so the wait needs a new one. A plain
        // non-empty check would pass on an earlier push.
        int changes = host.sent(MS + "DID_CHANGE_RESOURCE.Sysparam").size();
        host.controller.push("{\"sysparam\":{\"job_stop_setting\":{\"stop_target\":" + target + "}}}");
        assertTrue(host.runUntil(() -> host.sent(MS + "DID_CHANGE_RESOURCE.Sysparam").size() > changes, 10000));
    }

    /**
     * Returns [JOB_STOP_TARGET, RESULT] of the result broadcast at that index, in send order.
     */
    private List<Object> result(int index) {
        Intent result = host.sent(MS + "JOB_STOP_KEY_ACCEPT_RESULT").get(index);
        return Arrays.asList(result.getExtras().get("JOB_STOP_TARGET"), result.getExtras().get("RESULT"));
    }

    @Test
    public void stopKeyAskedByTargetAndIgnoredDuringLogout() throws Exception {
        host.startConnected();

        // all jobs: the launcher is asked; no answer counts as accepted
        stopTarget(1);
        // With target 1 and no receiver, the single ALL_JOB_STOP_KEY_ACCEPT_ASK goes unanswered.
        // The result is still [1, true], with one TOUCH_STOP_BUTTON.
        host.broadcast(STOP_KEY);
        assertTrue(host.runUntil(() -> host.sent(MS + "JOB_STOP_KEY_ACCEPT_RESULT").size() == 1, 10000));
        assertEquals(1, host.sent(MS + "ALL_JOB_STOP_KEY_ACCEPT_ASK").size());
        assertEquals(Arrays.asList(1, true), result(0));
        assertEquals(1, host.sent(TOUCH_STOP).size());

        // the displayed job: the app on the screen is asked, accepts once, then refuses
        stopTarget(0);
        // Names the component on screen. Its package, com.example.copy, is expected as
        // package_name in the next JOB_STOP_KEY_ACCEPT_ASK.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.launcher.action.START_ACTIVTY_INFO")
                .putExtra("COMPONENT_NAME", new ComponentName("com.example.copy", "com.example.copy.CopyActivity")));
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putBoolean("result", asks++ == 0);
            }
        }, new IntentFilter(MS + "JOB_STOP_KEY_ACCEPT_ASK"));
        host.broadcast(STOP_KEY);
        assertTrue(host.runUntil(() -> host.sent(MS + "JOB_STOP_KEY_ACCEPT_RESULT").size() == 2, 10000));
        assertEquals("com.example.copy", host.sent(MS + "JOB_STOP_KEY_ACCEPT_ASK").get(0).getStringExtra("package_name"));
        // The first answer, true, gives [0, true] and a second TOUCH_STOP_BUTTON.
        assertEquals(Arrays.asList(0, true), result(1));
        assertEquals(2, host.sent(TOUCH_STOP).size());

        // ignored while logging out; after the logout's result the app is asked again and refuses
        host.broadcast("-a jp.co.velralio.advop.auth.NOTIFY_LOGOUT_START");
        // This press falls inside the logout and is dropped. Only the press after LOGOUT_RESULT is
        // asked, so JOB_STOP_KEY_ACCEPT_ASK rises to 2, not 3, and results to 3.
        host.broadcast(STOP_KEY);
        host.broadcast("-a jp.co.velralio.advop.auth.LOGOUT_RESULT");
        host.broadcast(STOP_KEY);
        assertTrue(host.runUntil(() -> host.sent(MS + "JOB_STOP_KEY_ACCEPT_RESULT").size() == 3, 10000));
        assertEquals(2, host.sent(MS + "JOB_STOP_KEY_ACCEPT_ASK").size());
        // The refusal gives [0, false], and no TOUCH_STOP_BUTTON follows, so the count stays at 2.
        assertEquals(Arrays.asList(0, false), result(2));
        assertEquals(2, host.sent(TOUCH_STOP).size());
    }
}
