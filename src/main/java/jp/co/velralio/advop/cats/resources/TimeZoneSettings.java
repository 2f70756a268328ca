package jp.co.velralio.advop.cats.resources;

import java.util.Map;

/**
 * The controller's time zone: the offset from UTC ("tz_offset") and the daylight saving offset
 * ("dst_offset"), both in minutes, and when daylight saving time starts and ends ("dst_start",
 * "dst_end"). Numbers arrive as Double; a missing offset reads as ERROR_NO_VALUE.
 */
public class TimeZoneSettings extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_TZ_OFFSET = "tz_offset";

	private static final String KEY_DST_OFFSET = "dst_offset";

	public static final int ERROR_NO_VALUE = -1;

	public TimeZoneSettings(Map<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return TimeZoneSettings.class.getSimpleName();
	}

	public int getTimeZoneOffset() {
		// Minutes, truncated from the Double: 540.0 gives 540. A real offset of -1 minute reads
		// the same as ERROR_NO_VALUE.
		return getInt(KEY_TZ_OFFSET, ERROR_NO_VALUE);
	}

	public int getDstOffset() {
		return getInt(KEY_DST_OFFSET, ERROR_NO_VALUE);
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		// An empty string, not "TimeZoneSettings[null]", when the map is null.
		return data == null ? "" : "TimeZoneSettings[" + data.toString() + "]";
	}
}
