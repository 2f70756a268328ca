/*
 * Sends one request per call to the controller and returns its answer. Each public method builds a
 * body, and request() wraps it as a one-key JSON line, opens a fresh FlairClient, writes the line,
 * reads one answer line and closes the connection. Methods that return a value pass that line to
 * toResource(), which turns the key into a class through resourceClass() and fills it either
 * through a map constructor or through Gson. No connection is kept between calls; only the read
 * timeout and the Gson instance are shared.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.cats.resources.LogWriteResult;
import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.resources.ResourceMap;
import jp.co.velralio.advop.cats.resources.SysStatReqAns;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.flairclient.FlairClient;

/**
 * Requests to the controller. Each call is one line {"request_name": {fields}} and one answer line
 * {"resource_name": {fields}} on a connection of its own, so calls from several threads do not
 * meet. The request name is the method's name in snake_case, the resource name the answer class's
 * name in snake_case.
 */
public class CatsClient {

	private static final String HOST = "gw.machine.address";
	private static final int PORT = 18305;
	private static final int CONNECT_TIMEOUT = 100;
	private static final int DEFAULT_READ_TIMEOUT = 10 * 1000;
	/**
	 * Searched in this order, so a class name present in both packages resolves to the first; the
	 * trailing dot lets the class name be appended directly.
	 */
	private static final String[] RESOURCE_PACKAGES = {
		"jp.co.velralio.advop.cats.resources.", "jp.co.velralio.advop.cats.resources.command." };

	private final int readTimeout;
	private final Gson gson = new Gson();

	public CatsClient() {
		this(DEFAULT_READ_TIMEOUT);
	}

	/**
	 * @param readTimeout milliseconds to wait for an answer before SocketTimeoutException
	 */
	public CatsClient(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * The answer line is read and discarded, but the call still fails with EOFException if the
	 * controller closes without answering.
	 */
	public void cheetahNetworkCloseReq(int id) throws IOException {
		request("cheetah_network_close_req", field("req_id", id));
	}

	public void sessionClose() throws IOException {
		request("session_close", null);
	}

	public void bootStateAns() throws IOException {
		request("boot_state_ans", null);
	}

	public void setPowerModeAns(PowerModeAns ans) throws IOException {
		request("set_power_mode_ans", ans);
	}

	public void setPowerModeResultAns(PowerModeResultAns ans) throws IOException {
		request("set_power_mode_result_ans", ans);
	}

	public SysStatReqAns setSysStatReq(int stat) throws IOException {
		// For stat 2 this sends {"set_sys_stat_req":{"stat":2}}; the cast throws
		// ClassCastException if the answer names another resource.
		return (SysStatReqAns) toResource(request("set_sys_stat_req", field("stat", stat)));
	}

	public void setOpePanleStausInfo(int state) throws IOException {
		request("set_ope_panle_staus_info", field("state", state));
	}

	public void setSuppressAns(SuppressAns ans) throws IOException {
		request("set_suppress_ans", ans);
	}

	public void setAppliOfflineAns(AppliOfflineAns ans) throws IOException {
		request("set_appli_offline_ans", ans);
	}

	public Sysparam getSysparam() throws IOException {
		return (Sysparam) toResource(request("get_sysparam", null));
	}

	public Sysconfig getSysconfig() throws IOException {
		return (Sysconfig) toResource(request("get_sysconfig", null));
	}

	public void setIntShiftAns(IntShiftAns ans) throws IOException {
		request("set_int_shift_ans", ans);
	}

	public void setPowerOnHdd() throws IOException {
		request("set_power_on_hdd", null);
	}

	public void setNotifyCheetahPanelOperation() throws IOException {
		request("set_notify_cheetah_panel_operation", null);
	}

	public void notifyScStat(String scKind) throws IOException {
		request("notify_sc_stat", field("sc_kind", scKind));
	}

	public LogWriteResult requestWriteLog(String log) throws IOException {
		return (LogWriteResult) toResource(request("request_write_log", field("log", log)));
	}

	private JsonObject field(String key, Object value) {
		JsonObject object = new JsonObject();
		// toJsonTree makes a JSON primitive, so field("req_id", 5) gives {"req_id":5}.
		object.add(key, gson.toJsonTree(value));
		return object;
	}

	/**
	 * Sends one request line and returns the answer line.
	 */
	private String request(String name, Object body) throws IOException {
		JsonObject line = new JsonObject();
		// A null body is sent as an empty object, so sessionClose() writes {"session_close":{}}.
		line.add(name, body == null ? new JsonObject() : gson.toJsonTree(body));
		FlairClient client = new FlairClient(HOST, PORT, CONNECT_TIMEOUT, readTimeout);
		try {
			client.connect();
			client.writeLine(line.toString());
			String answer = client.readLine();
			if (answer == null) {
				throw new EOFException("no answer to " + name);
			}
			return answer;
		} finally {
			// Runs after an answer and after any IOException from connect, write or read, so no
			// connection outlives the call.
			client.close();
		}
	}

	/**
	 * Turns a line {"resource_name": {fields}} into its resource class: a ResourceMap gets the
	 * fields as a HashMap (nested objects as HashMap too), any other resource is filled by Gson.
	 *
	 * @throws IOException when the line is no resource
	 */
	Resource toResource(String line) throws IOException {
		try {
			// An empty line parses to null, and the NullPointerException that follows is reported
			// below as not a resource.
			Map<String, HashMap<String, Object>> maps = gson.fromJson(line, new ResourceMapsTypeToken(this).getType());
			// Only the first key counts; for {} next() throws, which is also reported as not a
			// resource.
			String name = maps.keySet().iterator().next();
			Class<?> type = resourceClass(name);
			if (ResourceMap.class.isAssignableFrom(type)) {
				for (Constructor<?> constructor : type.getConstructors()) {
					Class<?>[] params = constructor.getParameterTypes();
					// Accepts a constructor whose single parameter can take a HashMap, such as
					// Map<String, Object> in BootState.
					if (params.length == 1 && params[0].isAssignableFrom(HashMap.class)) {
						return (Resource) constructor.newInstance(toHashMap(maps.get(name)));
					}
				}
			}
			// Reached for plain resources and for a ResourceMap without a fitting constructor; the
			// body comes from a fresh parse of the line.
			JsonElement body = JsonParser.parseString(line).getAsJsonObject().get(name);
			return (Resource) gson.fromJson(body, type);
		} catch (IOException e) {
			// Rethrown as is, so the unknown-resource message from resourceClass() is not wrapped.
			throw e;
		} catch (Exception e) {
			throw new IOException("not a resource: " + line, e);
		}
	}

	private static Class<?> resourceClass(String name) throws IOException {
		StringBuilder className = new StringBuilder();
		// "cheetah_network_close_result" becomes CheetahNetworkCloseResult; empty words from
		// repeated or edge underscores are skipped.
		for (String word : name.split("_")) {
			if (!word.isEmpty()) {
				className.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		for (String pkg : RESOURCE_PACKAGES) {
			try {
				// A class that is not a Resource is passed over like a missing one.
				Class<?> type = Class.forName(pkg + className);
				if (Resource.class.isAssignableFrom(type)) {
					return type;
				}
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new IOException("unknown resource " + name);
	}

	/**
	 * Gson gives nested objects as its own map type; the resource classes read them as HashMap.
	 */
	private static Object toHashMaps(Object value) {
		// Recursion covers maps in lists and lists in maps at any depth; numbers, strings,
		// booleans and null are returned as they are.
		if (value instanceof Map) {
			return toHashMap((Map<?, ?>) value);
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(toHashMaps(item));
			}
			return list;
		}
		return value;
	}

	private static HashMap<String, Object> toHashMap(Map<?, ?> map) {
		if (map == null) {
			return null;
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// String.valueOf makes each key a String.
			hashMap.put(String.valueOf(entry.getKey()), toHashMaps(entry.getValue()));
		}
		return hashMap;
	}
}
