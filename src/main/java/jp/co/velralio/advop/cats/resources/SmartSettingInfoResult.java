/*
 * Holds three Integer settings with public constants that give their meanings. The getter and
 * setter names differ from the field names: getSettingDesign maps to default_setting_design, and
 * the two integrity methods map to integrity_check_setting and integrity_check_state.
 */
package jp.co.velralio.advop.cats.resources;

public class SmartSettingInfoResult {
	/**
	 * Each field starts at 0, which matches VALUE_SETTING_DESIGN_LEGACY,
	 * VALUE_INTEGRITY_SETTING_NORMAL and VALUE_INTEGRITY_STATE_NOTEXECUTED.
	 */
	private Integer default_setting_design = 0;
	private Integer integrity_check_setting = 0;
	private Integer integrity_check_state = 0;

	public Integer getIntegritySetting() {
		return integrity_check_setting;
	}

	public Integer getIntegrityState() {
		return integrity_check_state;
	}

	public Integer getSettingDesign() {
		return default_setting_design;
	}

	/**
	 * The setters take any Integer, including null, which toString then prints as "null".
	 */
	public void setIntegritySetting(Integer integrity_check_setting) {
		this.integrity_check_setting = integrity_check_setting;
	}

	public void setIntegrityState(Integer integrity_check_state) {
		this.integrity_check_state = integrity_check_state;
	}

	public void setSettingDesign(Integer default_setting_design) {
		this.default_setting_design = default_setting_design;
	}

	@Override
	public String toString() {
		return SmartSettingInfoResult.class.getSimpleName() + "["
				+ "default_setting_design=" + default_setting_design + " "
				+ "integrity_check_setting=" + integrity_check_setting + " "
				+ "integrity_check_state=" + integrity_check_state + "]";
	}

	/**
	 * Integrity state values run 0 to 2 in the order not executed, running, executed, and the
	 * other two settings use 0 and 1.
	 */
	public static final int VALUE_INTEGRITY_SETTING_NORMAL = 0;
	public static final int VALUE_INTEGRITY_SETTING_INTEGRITY = 1;
	public static final int VALUE_INTEGRITY_STATE_NOTEXECUTED = 0;
	public static final int VALUE_INTEGRITY_STATE_RUNNING = 1;
	public static final int VALUE_INTEGRITY_STATE_EXECUTED = 2;
	public static final int VALUE_SETTING_DESIGN_LEGACY = 0;
	public static final int VALUE_SETTING_DESIGN_SMART = 1;
}
