/*
 * Gives typed access to the feed and exit tray state lists held in the map. Each list sits under
 * its own key as a nested map whose "array" entry is a list of maps. Every call to either getter
 * parses that structure again, making one TrayState per element and a new TrayStateList. Nothing
 * is cached.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OperationTrayState extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_ARRAY = "array";
	private static final String KEY_EXIT_TRAY_STATE_LIST = "exit_tray_state_list";
	private static final String KEY_FEED_TRAY_STATE_LIST = "feed_tray_state_list";

	public OperationTrayState(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return OperationTrayState.class.getSimpleName();
	}

	/**
	 * A missing key or missing "array" entry leads to a NullPointerException. Values of other
	 * types fail with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private TrayStateList parseTrayStateList(String key) {
		HashMap<String, Object> hashMap = ((HashMap<String, Object>) data
				.get(key));
		List<HashMap<String, Object>> arrayList = (List<HashMap<String, Object>>) hashMap
				.get(KEY_ARRAY);
		List<TrayState> trayState = new ArrayList<TrayState>();
		// Elements keep their order, so array index 0 becomes the first TrayState. An empty array
		// gives an empty TrayStateList.
		for (HashMap<String, Object> map : arrayList) {
			trayState.add(new TrayState(map));
		}
		return new TrayStateList(trayState);
	}

	public TrayStateList getExitTrayStateList() {
		return parseTrayStateList(KEY_EXIT_TRAY_STATE_LIST);
	}

	public TrayStateList getFeedTrayStateList() {
		return parseTrayStateList(KEY_FEED_TRAY_STATE_LIST);
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "OperationTrayState : [" + data.toString() + "]";
	}
}
