package jp.co.velralio.advop.monitorservice.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAsk;
import jp.co.velralio.advop.cats.utils.PowerMode;
import jp.co.velralio.advop.flairclient.event.DisconnectReason;
import jp.co.velralio.advop.monitorservice.ServerManagerHolder;
import jp.co.velralio.advop.monitorservice.event.EventConnectedController;
import jp.co.velralio.advop.monitorservice.event.EventDisconnectedController;
import jp.co.velralio.advop.monitorservice.event.MonitorServiceEvent;
import jp.co.velralio.advop.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller link as the service builds it: ControllerManager(context, queue), then connect().
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerManagerTest {

    /**
     * Not started here, so each test decides for itself whether a controller is listening.
     */
    private final ControllerStandIn controller = new ControllerStandIn();
    /**
     * ControllerManager puts its events on this queue, and the tests take them in order through
     * next.
     */
    private final BlockingQueue<MonitorServiceEvent> queue = new LinkedBlockingQueue<MonitorServiceEvent>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before every test, ahead of building any ControllerManager.
        ServerManagerHolder.setContext(context);
    }

    @After
    public void tearDown() throws Exception {
        controller.stop();
    }

    /**
     * Waits up to 10 s for the next event, and fails with a message instead of returning null.
     */
    private MonitorServiceEvent next() throws InterruptedException {
        MonitorServiceEvent event = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event on the queue", event);
        return event;
    }

    @Test
    public void noticeReachesTheQueueAndTheAnswerReachesTheController() throws Exception {
        controller.start();
        ControllerManager manager = new ControllerManager(context, queue);
        manager.connect();
        assertEquals(EventConnectedController.getResourceName(), next().getName());
        while (controller.sessionCount() == 0) {
            Thread.sleep(20);
        }

        // save_mode is sent as the enum's ordinal, so PowerMode.CUT goes out as that number and
        // must come back as CUT.
        controller.push("{\"power_mode_ask\":{\"id\":7,\"save_mode\":" + PowerMode.CUT.ordinal() + ",\"reason\":0}}");
        MonitorServiceEvent event = next();
        assertEquals(PowerModeAsk.getResourceName(), event.getName());
        PowerModeAsk ask = (PowerModeAsk) event.getObject();
        assertEquals(Integer.valueOf(7), ask.getId());
        assertEquals(PowerMode.CUT, ask.getSaveMode());

        manager.recvPowerModeAns(new PowerModeAns(ask));
        String answer = controller.awaitReceived("set_power_mode_ans", 10000);
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"id\":7"));
    }

    @Test
    public void noControllerGivesAnErrorDisconnect() throws Exception {
        ControllerManager manager = new ControllerManager(context, queue);
        manager.connect();
        MonitorServiceEvent event = next();
        assertEquals(EventDisconnectedController.getResourceName(), event.getName());
        assertEquals(DisconnectReason.ERROR, ((EventDisconnectedController) event.getObject()).getReason());
    }

    @Test
    public void unansweredRequestEndsInTheIoErrorPath() throws Exception {
        final ServerSocket silent = new ServerSocket(ControllerStandIn.PORT, 50, InetAddress.getLoopbackAddress());
        // Accepted sockets are kept open so the client is not cut off, and they are closed in the
        // finally block.
        final List<Socket> held = new ArrayList<Socket>();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // accept blocks until silent.close() in the finally block makes it throw,
                        // which ends the thread.
                        held.add(silent.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        acceptor.start();
        try {
            ControllerManager manager = new ControllerManager(context, queue);
            manager.connect();
            assertEquals(EventConnectedController.getResourceName(), next().getName());
            // With no reply, getSysparam must give null rather than hang the test.
            assertNull(manager.getSysparam());
        } finally {
            // Closing the server ends the acceptor and frees the port; closing the held sockets
            // ends the manager's link.
            silent.close();
            for (Socket socket : held) {
                socket.close();
            }
        }
    }
}
