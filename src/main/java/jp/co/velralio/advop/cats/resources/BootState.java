package jp.co.velralio.advop.cats.resources;

import java.util.Map;

/**
 * The controller's boot state ("state", 0 once booted) and its setting for rebooting on a service
 * call ("sc_reboot_setting", 0 means on). Numbers arrive as Double; a missing value reads as
 * ERROR_NO_VALUE.
 */
public class BootState extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_STATE = "state";

	private static final String KEY_SC_REBOOT_SETTING = "sc_reboot_setting";

	/**
	 * The same -1 as a sent -1, so a missing value and a sent -1 look alike.
	 */
	public static final int ERROR_NO_VALUE = -1;

	public BootState(Map<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return BootState.class.getSimpleName();
	}

	/**
	 * For example a sent 0.0 reads as 0, meaning booted.
	 */
	public int getState() {
		return getInt(KEY_STATE, ERROR_NO_VALUE);
	}

	public int getScRebootSetting() {
		return getInt(KEY_SC_REBOOT_SETTING, ERROR_NO_VALUE);
	}

	/**
	 * Sticky, so a receiver that registers after boot still gets the last state.
	 */
	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return data == null ? "" : "BootState[" + data.toString() + "]";
	}
}
