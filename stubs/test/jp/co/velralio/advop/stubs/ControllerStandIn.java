package jp.co.velralio.advop.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the printer's controller, a device: listens on the loopback at 18305 and speaks
 * the wire of CatsClient and CatsEventReceiver (one JSON line {"name": {fields}} each way). It keeps
 * notice sessions open and pushes to them each line it is given; it answers each request line with
 * one line built from what it holds, and records and prints every line it receives.
 */
public class ControllerStandIn {

	public static final int PORT = 18305;

	private final Gson gson = new Gson();
	private final List<PrintWriter> sessions = new CopyOnWriteArrayList<PrintWriter>();
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private volatile Map<String, Object> sysparam = new HashMap<String, Object>();
	private volatile Map<String, Object> sysconfig = new HashMap<String, Object>();
	private ServerSocket server;

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		final ServerSocket listening = server;
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try {
						serve(listening.accept());
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "ControllerStandIn");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the listening socket and every notice session. */
	public synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
		}
		for (PrintWriter session : sessions) {
			session.close();
		}
		sessions.clear();
	}

	/** Sends a notice line to every open notice session. */
	public void push(String line) {
		System.out.println("controller -> " + line);
		for (PrintWriter session : sessions) {
			session.println(line);
			session.flush();
		}
	}

	public int sessionCount() {
		return sessions.size();
	}

	/** Every line received so far, in order. */
	public List<String> received() {
		return new ArrayList<String>(received);
	}

	/** Waits until a line named name arrives and returns it, or null after timeoutMillis. */
	public String awaitReceived(String name, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			for (String line : received) {
				if (name.equals(nameOf(line))) {
					return line;
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** The fields get_sysparam answers with. */
	public void setSysparam(Map<String, Object> fields) {
		sysparam = fields;
	}

	/** The fields get_sysconfig answers with. */
	public void setSysconfig(Map<String, Object> fields) {
		sysconfig = fields;
	}

	private void serve(final Socket socket) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
					String line = in.readLine();
					if (line == null) {
						socket.close();
						return;
					}
					record(line);
					if ("notice_session".equals(nameOf(line))) {
						sessions.add(out);
						// the session ends when this side or the service closes it
						while ((line = in.readLine()) != null) {
							record(line);
						}
						sessions.remove(out);
					} else {
						String answer = answer(nameOf(line));
						System.out.println("controller -> " + answer);
						out.println(answer);
						out.flush();
					}
					socket.close();
				} catch (IOException e) {
					// the connection broke
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void record(String line) {
		System.out.println("controller <- " + line);
		received.add(line);
	}

	private String answer(String request) {
		JsonObject answer = new JsonObject();
		if ("get_sysparam".equals(request)) {
			answer.add("sysparam", gson.toJsonTree(sysparam));
		} else if ("get_sysconfig".equals(request)) {
			answer.add("sysconfig", gson.toJsonTree(sysconfig));
		} else if ("set_sys_stat_req".equals(request)) {
			answer.add("sys_stat_req_ans", fields("return_val", 1));
		} else if ("request_write_log".equals(request)) {
			answer.add("log_write_result", fields("result", 1));
		} else {
			answer.add("ack", new JsonObject());
		}
		return answer.toString();
	}

	private static JsonObject fields(String key, int value) {
		JsonObject object = new JsonObject();
		object.addProperty(key, value);
		return object;
	}

	private static String nameOf(String line) {
		try {
			return JsonParser.parseString(line).getAsJsonObject().keySet().iterator().next();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
