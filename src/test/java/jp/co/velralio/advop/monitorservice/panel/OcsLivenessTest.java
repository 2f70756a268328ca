package jp.co.velralio.advop.monitorservice.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service asks the OCS for its modified counter at its start and every 30 s; a repeated
 * counter and a missing one are illegal, and after two illegal answers in a row the asking stops.
 * MONITOR_SERVICE_STATE_ASK is answered with the service's own counter.
 */
@RunWith(RobolectricTestRunner.class)
public class OcsLivenessTest {

    private static final String OCS_STATE_ASK = "jp.co.velralio.advop.monitorservice.OCS_STATE_ASK";

    private final MonitorServiceHost host = new MonitorServiceHost();
    /** The OCS's counters, one per ask; -1 answers nothing. */
    private final Deque<Integer> counters = new ArrayDeque<>(Arrays.asList(5, 5, -1));
    private int asks;
    private Bundle answer;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Runs the main looper one second ahead each time until the OCS has been asked n times. */
    private boolean asked(int n) throws InterruptedException {
        return host.runUntil(() -> {
            // Fake time moves only inside this loop. Each poll adds one second, so the 30 s
            // interval passes only while the loop runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return asks == n;
        }, 5000);
    }

    private int serviceState() throws InterruptedException {
        // Cleared so that the wait below sees only this broadcast's answer.
        answer = null;
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("jp.co.velralio.advop.legacy.MONITOR_SERVICE_STATE_ASK"),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        answer = getResultExtras(true);
                    }
                }, null, 0, null, null);
        assertTrue(host.runUntil(() -> answer != null, 5000));
        // A default of -9 keeps a missing extra from passing as any counter.
        return answer.getInt("modified", -9);
    }

    @Test
    public void askedEveryThirtySecondsUntilTwoIllegalAnswers() throws Exception {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asks++;
                // Once the queue is empty, every further ask goes unanswered, the same as -1.
                int counter = counters.isEmpty() ? -1 : counters.poll();
                // A -1 puts no "modified" extra at all, which is the missing-counter case.
                if (counter >= 0) {
                    getResultExtras(true).putInt("modified", counter);
                }
            }
        }, new IntentFilter(OCS_STATE_ASK));
        host.start();
        // The ask made at start needs no clock advance.
        assertTrue(host.runUntil(() -> asks == 1, 10000));

        // 5 again is illegal once: the asking goes on
        assertTrue(asked(2));
        // no answer is the second illegal one in a row: no more asks
        assertTrue(asked(3));
        // asked(4) runs first and fails only after 5 s of polls, far more than 30 simulated
        // seconds, with no fourth ask.
        assertTrue(!asked(4) && asks == 3);

        // The service's own counter rises by one per ask: 1, then 2.
        assertEquals(1, serviceState());
        assertEquals(2, serviceState());
    }
}
