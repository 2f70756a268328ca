package jp.co.velralio.advop.monitorservice;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): MonitorService in its host until standard input ends. Each line is a
 * broadcast as another app would send it (-a ACTION --ei KEY 1 ...), a line for the controller
 * stand-in to push ({"power_mode_ask":{...}}), or the fields it answers get_sysparam or
 * get_sysconfig with (sysparam {...}, sysconfig {...}). Not a test: surefire's includes leave it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunMonitorService {

    private static final String END = "";

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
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
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        MonitorServiceHost host = new MonitorServiceHost();
        host.start();
        Gson gson = new Gson();
        while (true) {
            host.step();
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
                    host.controller.setSysparam(gson.fromJson(line.substring(9), Map.class));
                } else if (line.startsWith("sysconfig ")) {
                    host.controller.setSysconfig(gson.fromJson(line.substring(10), Map.class));
                } else {
                    host.broadcast(line);
                }
            } catch (RuntimeException e) {
                System.out.println("not understood: " + line + " (" + e + ")");
            }
        }
        host.stop();
    }
}
