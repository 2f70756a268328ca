package jp.co.velralio.advop.flairclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the controller maker's transport library (flairclient), which is not to be had:
 * one TCP connection to the controller that carries UTF-8 text lines.
 */
public class FlairClient {
	private final String host;
	private final int port;
	private final int connectTimeout;
	private final int readTimeout;
	private Socket socket;
	private BufferedReader reader;
	private Writer writer;

	/**
	 * @param connectTimeout milliseconds
	 * @param readTimeout milliseconds a read waits before SocketTimeoutException
	 */
	public FlairClient(String host, int port, int connectTimeout, int readTimeout) {
		this.host = host;
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public synchronized void connect() throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), connectTimeout);
			s.setSoTimeout(readTimeout);
			reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		socket = s;
	}

	public synchronized void writeLine(String line) throws IOException {
		writer.write(line + "\n");
		writer.flush();
	}

	/**
	 * @return the next line, or null at the end of the stream
	 */
	public String readLine() throws IOException {
		return reader.readLine();
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
