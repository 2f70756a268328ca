package jp.co.velralio.advop.monitorservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.velralio.advop.stubs.ControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What Android does for MonitorService here, and no more: the controller stand-in, BOOT_COMPLETED
 * to the manifest's receivers, each service built when the first intent to start it appears and
 * handed each later one through onStartCommand, the main looper run in step with real time, alarms
 * that go off as its clock passes them, and every broadcast the service sends, activity it starts
 * and reboot it asks for printed.
 */
public class MonitorServiceHost {

    public final ControllerStandIn controller = new ControllerStandIn();
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApplication = shadowOf(application);
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> sent = new ArrayList<>();
    private final List<Intent> activities = new ArrayList<>();
    private int reboots;
    private int startId;
    /**
     * The first step() idles the looper for all the time since this host was constructed.
     */
    private long lastStep = System.nanoTime();

    public void start() throws Exception {
        // Robolectric's log goes to standard output, interleaved with the host's own printed
        // lines.
        ShadowLog.stream = System.out;
        registerDataFilters();
        // Without this, alarms go off only through fireAlarm.
        ShadowAlarmManager.setAutoSchedule(true);
        controller.start();
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the boot broadcast and starts the services it asked for.
        step();
    }

    /**
     * Robolectric registers the manifest's receivers by their actions only; the intent filters
     * that also name data (media with file:, packages with package:) are registered here as the
     * manifest writes them.
     */
    private void registerDataFilters() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            Element filter = (Element) filters.item(i);
            Element component = (Element) filter.getParentNode();
            NodeList data = filter.getElementsByTagName("data");
            // Only receivers' filters that name data are handled here. Action-only filters are
            // left to Robolectric.
            if (data.getLength() == 0 || !"receiver".equals(component.getTagName())) {
                continue;
            }
            IntentFilter intentFilter = new IntentFilter();
            NodeList actions = filter.getElementsByTagName("action");
            for (int j = 0; j < actions.getLength(); j++) {
                intentFilter.addAction(((Element) actions.item(j)).getAttribute("android:name"));
            }
            // Only each data element's scheme is read; host and path are not. The filter therefore
            // matches any URI with that scheme, e.g. any file: URI.
            for (int j = 0; j < data.getLength(); j++) {
                intentFilter.addDataScheme(((Element) data.item(j)).getAttribute("android:scheme"));
            }
            String name = component.getAttribute("android:name");
            // The package name is prepended as is, so only relative ".Name" entries load. A fully
            // qualified android:name ends in ClassNotFoundException.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(application.getPackageName() + name)
                    .getDeclaredConstructor().newInstance();
            application.registerReceiver(receiver, intentFilter);
        }
    }

    /** start(), then waits until the service has connected: CATS_CONNECTED sent, notice session open. */
    public void startConnected() throws Exception {
        start();
        // The limit is 20 s of wall-clock time. Both the broadcast and the session must be seen in
        // the same check.
        if (!runUntil(() -> sent("jp.co.velralio.advop.monitorservice.CATS_CONNECTED").size() == 1
                && controller.sessionCount() == 1, 20000)) {
            throw new AssertionError("the service did not connect to the controller");
        }
    }

    public void stop() throws IOException {
        controller.stop();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        // This is null until a start intent for that class has been handled by step().
        return service == null ? null : (T) service.get();
    }

    /** Runs the main looper as far as real time has gone on and starts what was asked to start. */
    public void step() {
        long now = System.nanoTime();
        // Advances the looper clock by the wall time since the last step. Handler delays and
        // alarms therefore fall due as in real time; a step 10 ms after the previous one runs what
        // is due in those 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastStep));
        lastStep = now;
        Intent intent;
        // Each start is followed by idle(), so what the service posts runs before the next start.
        // Starts requested meanwhile are picked up by this same loop.
        while ((intent = shadowApplication.getNextStartedService()) != null) {
            startService(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Intent> broadcasts = shadowApplication.getBroadcastIntents();
        // getBroadcastIntents() holds every broadcast sent in the application so far, including
        // the boot broadcast and those from broadcast(). Starting at sent.size() prints only the
        // new ones, which relies on that list never shrinking.
        for (int i = sent.size(); i < broadcasts.size(); i++) {
            Intent broadcast = broadcasts.get(i);
            sent.add(broadcast);
            System.out.println("broadcast " + broadcast.getAction() + " " + extras(broadcast.getExtras()));
        }
        Intent activity;
        while ((activity = shadowApplication.getNextStartedActivity()) != null) {
            activities.add(activity);
            System.out.println("activity " + activity.getComponent().flattenToString() + " " + extras(activity.getExtras()));
        }
        List<String> reasons = shadowOf(application.getSystemService(PowerManager.class)).getRebootReasons();
        // reboots counts the reasons already printed; the same catch-up scheme as for broadcasts.
        for (; reboots < reasons.size(); reboots++) {
            System.out.println("reboot " + reasons.get(reboots));
        }
    }

    /** Steps until the condition holds; false when it does not within timeoutMillis. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The timeout is in wall-clock time. The condition is checked after each step, so there is
        // always at least one step. runUntil(() -> false, n) is a stepped wait of about n ms.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The next step's idleFor covers these 10 ms.
            Thread.sleep(10);
        }
    }

    /** Every broadcast the service sent so far with this action. */
    public List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Every activity the service started so far. */
    public List<Intent> activities() {
        // This is the live list, so later steps keep adding to it.
        return activities;
    }

    /** Sends a broadcast as another app would, written as for am broadcast (see intent). */
    public void broadcast(String line) {
        application.sendBroadcast(intent(line));
        step();
    }

    /**
     * The intent of a line written as for am broadcast: -a ACTION [-d URI] [--es KEY TEXT]
     * [--ei KEY NUMBER] [--ez KEY true|false] [--ecn KEY PACKAGE/CLASS] [--eia KEY N[,N...]]...
     */
    public static Intent intent(String line) {
        String[] words = line.trim().split("\\s+");
        Intent intent = new Intent();
        // Words are split on whitespace, so values cannot contain spaces. A lone final word is
        // ignored, but an option missing its second value throws ArrayIndexOutOfBoundsException.
        // Example: "--eia IDS 1,2,3" gives int[]{1,2,3}.
        for (int i = 0; i + 1 < words.length; i++) {
            switch (words[i]) {
            case "-a":
                intent.setAction(words[++i]);
                break;
            case "-d":
                intent.setData(Uri.parse(words[++i]));
                break;
            case "--es":
                // Java evaluates arguments left to right: the first ++i is the key, the second the
                // value.
                intent.putExtra(words[++i], words[++i]);
                break;
            case "--ei":
                intent.putExtra(words[++i], Integer.parseInt(words[++i]));
                break;
            case "--ez":
                intent.putExtra(words[++i], Boolean.parseBoolean(words[++i]));
                break;
            case "--ecn":
                // Text without a '/' gives a null ComponentName extra.
                intent.putExtra(words[++i], ComponentName.unflattenFromString(words[++i]));
                break;
            case "--eia":
                intent.putExtra(words[++i], Arrays.stream(words[++i].split(",")).mapToInt(Integer::parseInt).toArray());
                break;
            default:
                // A bare value or an unknown option throws. RunMonitorService prints such a line
                // as not understood.
                throw new IllegalArgumentException("not understood: " + words[i]);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // Start intents must name their component; an implicit one fails here with a
        // NullPointerException.
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                // The first intent for a class builds and creates the service. Later intents for
                // that class go to the same instance.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Flags are 0. startId is shared by all services and counts 1, 2, 3, ...
        service.withIntent(intent).startCommand(0, ++startId);
    }

    static String extras(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : extras.keySet()) {
            // The separator is added from the second key on, giving e.g. "{a=1, b=x}" in the
            // Bundle's own key order.
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
        }
        return text.append('}').toString();
    }
}
