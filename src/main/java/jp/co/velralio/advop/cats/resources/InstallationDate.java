/*
 * Reads an installation date and a result code from a map. The date parts (year, mon, mday, wday,
 * hour, min, sec) sit in a nested map under installation_date_settings, while result sits at the
 * top level. All accessors accept only Double values and fall back to ERROR_NO_VALUE, -1, for
 * anything missing or of another type.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class InstallationDate extends ResourceMap {

	private static final long serialVersionUID = 6750738114619797701L;

	private static final String KEY_RESULT = "result";
	private static final String KEY_HOUR = "hour";
	private static final String KEY_MDAY = "mday";
	private static final String KEY_MIN = "min";
	private static final String KEY_MON = "mon";
	private static final String KEY_SEC = "sec";
	private static final String KEY_WDAY = "wday";
	private static final String KEY_YEAR = "year";

	private static final String KEY_INSTALLATION_DATE_SETTINGS = "installation_date_settings";
	public static final String KEY_INSTALLATION_DATE_RESULT = "installation_date_result";

	public static final int SETTINGS_DEFAULT_VALUE = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILURE = 0;
	public static final int ERROR_NO_VALUE = -1;

	public InstallationDate(HashMap<String, Object> data) {
		super(data);
	}

	/**
	 * Both the outer entry and the inner key are checked for presence and type before casting, so
	 * a missing nested map or a non-Double part returns -1 instead of throwing. For example,
	 * {installation_date_settings={hour=13.0}} gives 13 for hour and -1 for min.
	 */
	private int getInstallationDateSettingsValue(String key) {
		int val = ERROR_NO_VALUE;
		if (data.get(KEY_INSTALLATION_DATE_SETTINGS) == null
				|| !(data.get(KEY_INSTALLATION_DATE_SETTINGS) instanceof Map)) {
			return val;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> installationDate = (Map<String, Object>) CastUtils.automaticCast(data
				.get(KEY_INSTALLATION_DATE_SETTINGS));
		if (installationDate.get(key) != null
				&& (installationDate.get(key) instanceof Double)) {
			val = ((Double) installationDate.get(key)).intValue();
		}

		return val;
	}

	public int getHour() {
		return getInstallationDateSettingsValue(KEY_HOUR);
	}

	public int getMday() {
		return getInstallationDateSettingsValue(KEY_MDAY);
	}

	public int getMin() {
		return getInstallationDateSettingsValue(KEY_MIN);
	}

	public int getMon() {
		return getInstallationDateSettingsValue(KEY_MON);
	}

	/**
	 * Applies the same Double-only rule at the top level; an Integer 1 here returns -1, not
	 * RESULT_SUCCESS.
	 */
	public int getResult() {
		return (data.get(KEY_RESULT) != null && (data.get(KEY_RESULT) instanceof Double)) ? ((Double) data
				.get(KEY_RESULT)).intValue() : ERROR_NO_VALUE;
	}

	public int getSec() {
		return getInstallationDateSettingsValue(KEY_SEC);
	}

	public int getWday() {
		return getInstallationDateSettingsValue(KEY_WDAY);
	}

	public int getYear() {
		return getInstallationDateSettingsValue(KEY_YEAR);
	}

}
