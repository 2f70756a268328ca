/*
 * Runs one connected MonitorServiceHost through a full log-trace cycle. It appends thirty lines to
 * the shared logcat file and parses the first request_write_log the host's controller receives. It
 * then switches tracing off and on with CONTROL broadcasts, each time polling both the START/STOP
 * intents sent so far and whether port 49500 accepts a connection. Last, it writes a file into the
 * service folder and pulls the archive through fetchLogs. tearDown stops the host, empties logcat
 * and deletes the written file, so the next test starts from the same device state.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonParser;

import jp.co.velralio.advop.monitorservice.MonitorServiceHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once connected the service starts LogTraceService, which sends the device log (logcat,
 * stubs/device/logcat) to the controller in pieces of at most 2000 bytes and serves the saved logs
 * as a tar stream on port 49500; SET_LOGTRACE_CONTROL 0 stops both (STOP_LOGTRACE), 1 starts them
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTraceTest {

    private static final String MS = "jp.co.velralio.advop.monitorservice.";
    /**
     * The string ends with "--ei CONTROL " so callers append the value; CONTROL + 0 ends in "--ei
     * CONTROL 0".
     */
    private static final String CONTROL = "-a " + MS + "SET_LOGTRACE_CONTROL --es REQUEST_APPLI_NAME com.example.app --ei CONTROL ";

    private final MonitorServiceHost host = new MonitorServiceHost();
    /**
     * File(null, "logcat") is just the relative path "logcat", so an unset MONITOR_DEVICE_DIR
     * points this at the working directory.
     */
    private final File logcat = new File(System.getenv("MONITOR_DEVICE_DIR"), "logcat");
    /**
     * Stays null until the test finds the service folder, which is why tearDown checks it before
     * deleting.
     */
    private File savedLog;

    @After
    public void tearDown() throws Exception {
        host.stop();
        // Truncating instead of deleting keeps the file, because the APPEND write below, which has
        // no CREATE option, fails when the file is missing.
        Files.write(logcat.toPath(), new byte[0]);
        if (savedLog != null) {
            savedLog.delete();
        }
    }

    /**
     * Connects and closes at once: true when something accepts on 49500, false on any IOException
     * such as a refused connection; used as a poll condition.
     */
    private boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 49500)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Asks port 49500 for the logs (command 2), acknowledges each piece and returns the stream. */
    private byte[] fetchLogs() throws IOException {
        try (Socket socket = new Socket("127.0.0.1", 49500)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Byte 2 is the command that asks for the logs.
            out.writeByte(2);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int event;
            // Each piece arrives as event byte 1, one more byte, a big-endian int length, then
            // that many bytes; any other event byte ends the loop.
            while ((event = in.readByte()) == 1) {
                // The second header byte is read and ignored.
                in.readByte();
                byte[] piece = new byte[in.readInt()];
                in.readFully(piece);
                stream.write(piece);
                // Acknowledges the piece with 0 before the next header is read.
                out.writeByte(0);
            }
            // The loop must end with event 2; a closed stream ends in an EOFException instead.
            assertEquals(2, event);
            return stream.toByteArray();
        }
    }

    @Test
    public void deviceLogSentToTheControllerAndSavedLogsServed() throws Exception {
        host.startConnected();
        // sent accumulates over the test, so size 1 here means the first start.
        assertTrue(host.runUntil(() -> host.sent(MS + "START_LOGTRACE").size() == 1 && listening(), 5000));

        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            lines.append("01-01 00:00:00.000   100   100 I Panel   : device log line ").append(i).append(" of thirty\n");
        }
        Files.write(logcat.toPath(), lines.toString().getBytes(), StandardOpenOption.APPEND);
        String piece = JsonParser.parseString(host.controller.awaitReceived("request_write_log", 10000))
                .getAsJsonObject().getAsJsonObject("request_write_log").get("log").getAsString();
        assertTrue(piece, piece.startsWith(lines.substring(0, lines.indexOf("\n") + 1)));
        // The text is ASCII, so the default-charset byte count equals the character count.
        assertTrue(piece.getBytes().length <= 2000);

        host.broadcast(CONTROL + 0);
        assertTrue(host.runUntil(() -> host.sent(MS + "STOP_LOGTRACE").size() == 1 && !listening(), 5000));
        host.broadcast(CONTROL + 1);
        // A count of 2 is needed because the first START_LOGTRACE is still in the list.
        assertTrue(host.runUntil(() -> host.sent(MS + "START_LOGTRACE").size() == 2 && listening(), 5000));

        // a saved log in the service's folder /data/<vendor>/monitorservice
        savedLog = new File(Arrays.stream(new File("/data").listFiles()).map(dir -> new File(dir, "monitorservice"))
                .filter(File::isDirectory).findFirst().get(), "dmesg_010101_000000.zip");
        Files.write(savedLog.toPath(), "saved".getBytes());
        // The served stream is gzip; decompressing it gives the tar bytes.
        byte[] tar = new GZIPInputStream(new ByteArrayInputStream(fetchLogs())).readAllBytes();
        // ISO-8859-1 maps every byte to one char, so tar header names can be searched without
        // decoding errors; the entry name carries the folder prefix.
        assertTrue(new String(tar, StandardCharsets.ISO_8859_1).contains("monitorservice/dmesg_010101_000000.zip"));
    }
}
