package jp.co.velralio.advop.monitorservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.monitorservice.jni.JniReceiver;
import jp.co.velralio.advop.stubs.NativeStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): MonitorService in its host until standard input ends. Each line is a
 * broadcast as another app would send it with am broadcast (-a ACTION --ei KEY 1 ...: ordered, its
 * result printed), a line for the controller stand-in to push ({"power_mode_ask":{...}}), the
 * fields it answers get_sysparam or get_sysconfig with (sysparam {...}, sysconfig {...}), or a call
 * the device makes on the service's JniReceiver (native METHOD [ARG]). Not a test: surefire's
 * includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunMonitorService {

    /**
     * Compared below with ==, i.e. by identity. The reader queues only trimmed non-blank lines
     * besides this marker.
     */
    private static final String END = "";

    /** The final receiver of each ordered broadcast: prints its result as am broadcast does. */
    private static final BroadcastReceiver RESULT = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no result extras set, getResultExtras(false) gives null, which extras prints as
            // "{}".
            System.out.println("result " + getResultCode() + " " + MonitorServiceHost.extras(getResultExtras(false)));
        }
    };

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // readLine blocks, so reading runs on its own thread while this one keeps stepping the
        // host. As a daemon it does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        lines.put(line.trim());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Queued after end of input or after a read error, so the main loop always ends.
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        MonitorServiceHost host = new MonitorServiceHost();
        host.start();
        Gson gson = new Gson();
        while (true) {
            host.step();
            // The 10 ms poll keeps the host stepping about every 10 ms while no input comes.
            String line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                continue;
            }
            if (line == END) {
                break;
            }
            try {
                if (line.startsWith("{")) {
                    host.controller.push(line);
                } else if (line.startsWith("sysparam ")) {
                    // substring(9) drops "sysparam ". Gson parses a plain Map, so numbers arrive
                    // as Double.
                    host.controller.setSysparam(gson.fromJson(line.substring(9), Map.class));
                } else if (line.startsWith("sysconfig ")) {
                    host.controller.setSysconfig(gson.fromJson(line.substring(10), Map.class));
                } else if (line.startsWith("native ")) {
                    // substring(7) drops "native ".
                    callReceiver(line.substring(7).trim().split("\\s+"));
                } else {
                    // The initial result code is 0, and RESULT prints whatever code and extras the
                    // receivers leave.
                    RuntimeEnvironment.getApplication().sendOrderedBroadcast(MonitorServiceHost.intent(line), null,
                            RESULT, null, 0, null, null);
                }
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught here: parse errors, unknown calls and wrapped
                // exceptions from the called method. The loop goes on afterwards.
                System.out.println("not understood: " + line + " (" + e + ")");
            }
        }
        host.stop();
    }

    /** Calls the JniReceiver's method of that name as the device does, with an int or true/false argument. */
    private static void callReceiver(String[] words) throws ReflectiveOperationException {
        // The first public method matching both the name and the argument count is used.
        // getDeclaredMethods has no set order among overloads of equal count.
        for (Method method : JniReceiver.class.getDeclaredMethods()) {
            if (method.getName().equals(words[0]) && Modifier.isPublic(method.getModifiers())
                    && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[method.getParameterCount()];
                if (args.length == 1) {
                    // Any parameter type other than int is given Boolean.valueOf, which is false
                    // for anything but "true" in any case. A non-number for an int throws
                    // NumberFormatException.
                    args[0] = method.getParameterTypes()[0] == int.class ? Integer.valueOf(words[1]) : Boolean.valueOf(words[1]);
                }
                try {
                    method.invoke(NativeStandIn.receiver(), args);
                } catch (InvocationTargetException e) {
                    // The called method's own exception is unwrapped, so the printed message shows
                    // that cause.
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        }
        throw new IllegalArgumentException("no such call: " + words[0]);
    }
}
