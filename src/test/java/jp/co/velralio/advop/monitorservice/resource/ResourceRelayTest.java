/*
 * Each test starts the service through MonitorServiceHost, drives it with lines the controller
 * pushes and with ordered broadcasts an app would send, then inspects what the host recorded as
 * sent and what the controller received. The detail helper sends one GET_RESOURCE_DETAIL query and
 * keeps running the host until the query's final receiver stores a result. The answer and
 * resultCode fields carry that result back to the test, and tearDown stops the host after every
 * test.
 */
package jp.co.velralio.advop.monitorservice.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A controller notice the service does not handle itself is relayed to the apps as
 * DID_CHANGE_RESOURCE.<name> with its map (cheetah_lang_info, sticky, also sets the language code);
 * GET_RESOURCE_DETAIL answers from that cache or asks the controller, and leaves an unknown name
 * unanswered.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceRelayTest {

    /**
     * Prefix joined to every action name the service sends or receives.
     */
    private static final String MS = "jp.co.velralio.advop.monitorservice.";

    private final MonitorServiceHost host = new MonitorServiceHost();
    /**
     * Filled in by the final receiver of the latest query; null means that query has not been
     * answered yet.
     */
    private Bundle answer;
    private int resultCode;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Asks GET_RESOURCE_DETAIL as an app would, with result code 7 to start from. */
    private void detail(String name) throws InterruptedException {
        // Cleared first so runUntil waits for this query's answer and not for one left over from
        // an earlier query.
        answer = null;
        // The ordered broadcast starts with result code 7 and no extras, so a query no handler
        // answers ends with code 7, and getResultExtras(true) then returns an empty Bundle rather
        // than null.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(MS + "GET_RESOURCE_DETAIL").putExtra("RESOURCE_NAME", name),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        answer = getResultExtras(true);
                        resultCode = getResultCode();
                    }
                }, null, 7, null, null);
        // Fails the test if no answer arrives within 5000 ms.
        assertTrue(host.runUntil(() -> answer != null, 5000));
    }

    private long sysconfigRequests() {
        // Counts only the get_sysconfig request lines, found by their JSON prefix.
        return host.controller.received().stream().filter(line -> line.startsWith("{\"get_sysconfig\"")).count();
    }

    @Test
    public void noticeRelayedAndDetailsAnswered() throws Exception {
        host.startConnected();

        host.controller.push("{\"cheetah_lang_info\":{\"langcode\":2}}");
        // The language-code broadcast is the signal that the relay has finished.
        assertTrue(host.runUntil(() -> host.sent(MS + "DID_CHANGE_RESOURCE_DETAIL").size() == 1, 10000));
        Intent relayed = host.sent(MS + "DID_CHANGE_RESOURCE.CheetahLangInfo").get(0);
        // The relayed map holds the JSON number 2 as the Double 2.0.
        assertEquals(Collections.singletonMap("langcode", 2.0), (Map<?, ?>) relayed.getSerializableExtra("RESOURCE_OBJECT"));
        // Registering a null receiver returns the current sticky intent, so a non-null result
        // shows the relay was sent sticky.
        assertNotNull(RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(MS + "DID_CHANGE_RESOURCE.CheetahLangInfo")));
        Intent langcode = host.sent(MS + "DID_CHANGE_RESOURCE_DETAIL").get(0);
        assertEquals("LANGCODE", langcode.getStringExtra("RESOURCE_NAME"));
        // A missing extra would read as -9, not 2.
        assertEquals(2, langcode.getIntExtra("RESOURCE_OBJECT", -9));

        // cached: the controller is not asked
        detail("LANGCODE");
        assertEquals(2, answer.getInt("RESOURCE_OBJECT", -9));
        // Checks that no get_sysparam request was sent while the answer came from the cache.
        assertFalse(host.controller.received().contains("{\"get_sysparam\":{}}"));

        host.controller.setSysconfig(Collections.singletonMap("machine_destination", 3));
        // Taking a baseline means exactly one new get_sysconfig request must be attributed to this
        // query.
        long before = sysconfigRequests();
        detail("MACHINE_DESTINATION");
        assertEquals(3, answer.getInt("RESOURCE_OBJECT", -9));
        assertEquals(before + 1, sysconfigRequests());

        // PAPER_SIZE has neither a cached value nor a configured answer.
        detail("PAPER_SIZE");
        assertTrue(answer.isEmpty());
        assertEquals(7, resultCode);
    }
}
