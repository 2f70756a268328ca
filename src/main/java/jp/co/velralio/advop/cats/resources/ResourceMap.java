package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Resource whose fields stay in the map the controller sent (snake_case keys, numbers as Double).
 * The map may be null; the subclasses check for it.
 */
public class ResourceMap extends Resource {

	private static final long serialVersionUID = 1L;

	protected HashMap<String, Object> data;

	/**
	 * Keeps a HashMap as it is and copies any other map; null stays null.
	 */
	public ResourceMap(Map<String, Object> data) {
		// The same HashMap is kept, not copied, so later changes the caller makes to it show
		// through data.
		if (data == null || data instanceof HashMap) {
			this.data = (HashMap<String, Object>) data;
		} else {
			this.data = new HashMap<String, Object>(data);
		}
	}

	public HashMap<String, Object> getData() {
		return data;
	}

	/**
	 * The number under key as an int (numbers arrive as Double); noValue when the map is null or
	 * holds no number there.
	 */
	protected int getInt(String key, int noValue) {
		Object value = (data != null) ? data.get(key) : null;
		// intValue truncates toward zero: 5.9 gives 5 and -5.9 gives -5. A numeric string is not a
		// Number and gives noValue.
		return (value instanceof Number) ? ((Number) value).intValue() : noValue;
	}
}
