/*
 * Gives typed access to the energy-saving settings map. Each getter delegates to getDouble() and
 * each setter to setDouble(), which hold the shared rules for a null map and for value types; the
 * class keeps no state besides the inherited data map.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.Map;

/**
 * The energy-saving settings: timers in seconds and on/off settings (1 on), as Double because
 * that is how numbers arrive. A getter returns null when its key is missing; the setters store
 * Double, so the values read back.
 */
public class ParamSolPowerInfo extends ResourceMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys match the snake_case names in the controller's JSON.
	 */
	private static final String KEY_SOLUTION_POWER_SAVE_SETTING = "solution_power_save_setting";

	private static final String KEY_ECO_KEY_MODE = "eco_key_mode";

	private static final String KEY_HUMAN_DETECT_SETTING = "human_detect_setting";

	private static final String KEY_AUTO_OFF_TIMER = "auto_off_timer";

	private static final String KEY_LOW_POWER_SETTING = "low_power_setting";

	private static final String KEY_LOW_POWER_TIMER = "low_power_timer";

	private static final String KEY_PRIMACY_APL_SETTING = "primacy_apl_setting";

	private static final String KEY_PRIMACY_APL_TIMER = "primacy_apl_timer";

	private static final String KEY_AUTO_LOGOUT_SETTING = "auto_logout_setting";

	private static final String KEY_AUTO_LOGOUT_TIME = "auto_logout_time";

	public ParamSolPowerInfo(Map<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return ParamSolPowerInfo.class.getSimpleName();
	}

	/**
	 * Some keys have only a setter here, like this one; their values can still be read through
	 * getData().
	 */
	public void setSolutionPowerSaveSetting(double value) {
		setDouble(KEY_SOLUTION_POWER_SAVE_SETTING, value);
	}

	public Double getEcoKeyMode() {
		return getDouble(KEY_ECO_KEY_MODE);
	}

	public void setEcoKeyMode(double value) {
		setDouble(KEY_ECO_KEY_MODE, value);
	}

	public void setHumanDetectSetting(double value) {
		setDouble(KEY_HUMAN_DETECT_SETTING, value);
	}

	public Double getAutoOffTimer() {
		return getDouble(KEY_AUTO_OFF_TIMER);
	}

	public void setAutoOffTimer(double value) {
		setDouble(KEY_AUTO_OFF_TIMER, value);
	}

	public Double getLowPowerSetting() {
		return getDouble(KEY_LOW_POWER_SETTING);
	}

	public Double getLowPowerTimer() {
		return getDouble(KEY_LOW_POWER_TIMER);
	}

	public void setLowPowerTimer(double value) {
		setDouble(KEY_LOW_POWER_TIMER, value);
	}

	public Double getPrimacyAplSetting() {
		return getDouble(KEY_PRIMACY_APL_SETTING);
	}

	public void setPrimacyAplSetting(double value) {
		setDouble(KEY_PRIMACY_APL_SETTING, value);
	}

	public Double getPrimacyAplTimer() {
		return getDouble(KEY_PRIMACY_APL_TIMER);
	}

	public void setPrimacyAplTimer(double value) {
		setDouble(KEY_PRIMACY_APL_TIMER, value);
	}

	public void setAutoLogoutSetting(double value) {
		setDouble(KEY_AUTO_LOGOUT_SETTING, value);
	}

	public void setAutoLogoutTime(double value) {
		setDouble(KEY_AUTO_LOGOUT_TIME, value);
	}

	private Double getDouble(String key) {
		Object value = (data != null) ? data.get(key) : null;
		// Any Number is widened, so an Integer 300 put into the map directly reads back as 300.0;
		// a missing key or a non-number such as the string "300" gives null.
		return (value instanceof Number) ? Double.valueOf(((Number) value).doubleValue()) : null;
	}

	private void setDouble(String key, double value) {
		if (data != null) {
			// Storing Double keeps the map in the same form as a parsed one, so both getDouble()
			// and ResourceMap.getInt() read it back; with a null map the value is dropped without
			// notice.
			data.put(key, Double.valueOf(value));
		}
	}

	@Override
	public boolean isSticky() {
		// The settings are a state rather than an event, so the resource is sticky.
		return true;
	}

	@Override
	public String toString() {
		return data == null ? "" : "ParamSolPowerInfo[" + data.toString() + "]";
	}
}
