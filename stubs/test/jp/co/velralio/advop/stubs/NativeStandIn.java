package jp.co.velralio.advop.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.monitorservice.jni.JniReceiver;

/**
 * The Java side of the panel's native library stand-in (stubs/jni): what the service told the
 * device, and the receiver through which the device calls the service back.
 */
public final class NativeStandIn {

    private NativeStandIn() {
    }

    /** The JniReceiver the service registered, or null before it did. */
    public static native JniReceiver receiver();

    /** Every call the service made into the native library, one line each, as "name(args)". */
    public static List<String> calls() throws IOException {
        try {
            return Files.readAllLines(Paths.get(System.getenv("MONITOR_DEVICE_DIR"), "jni.log"));
        } catch (NoSuchFileException e) {
            return Collections.emptyList();
        }
    }
}
