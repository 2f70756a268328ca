/*
 * Reads and writes one integer setting under "prefs_cheetah_end_msg" in the resource map. A
 * missing map or a non-numeric value reads as ERROR_VALUE. An explicitly stored -1 looks the same
 * as a missing one.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class PrefsCheetahEndMsg extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_PREFS_CHEETAH_END_MSG = "prefs_cheetah_end_msg";
	/**
	 * Sentinel for a missing or unreadable value. Callers must compare against it, because the
	 * getter never throws for absent data.
	 */
	public static final int ERROR_VALUE = -1;

	public PrefsCheetahEndMsg(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return PrefsCheetahEndMsg.class.getSimpleName();
	}

	public int getPrefsCheetahEndMsg() {
		int value = ERROR_VALUE;

		if (data != null) {
			// Any Number counts as a value, so an int stored by the setter below reads back as
			// set; a value of 2.7 becomes 2.
			value = (data.get(KEY_PREFS_CHEETAH_END_MSG) instanceof Number) ?
					((Number) CastUtils.automaticCast(data.get(KEY_PREFS_CHEETAH_END_MSG))).intValue()
					: ERROR_VALUE;
		}
		return value;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * With a null map this does nothing, so a later get still returns ERROR_VALUE.
	 */
	public void setPrefsCheetahEndMsg(int prefsCheetahEndMsg) {
		if (data != null) {
			data.put(KEY_PREFS_CHEETAH_END_MSG, prefsCheetahEndMsg);
		}
	}

	/**
	 * Gives an empty string instead of failing when the map is null.
	 */
	@Override
	public String toString() {
		return data == null ? "" : "PrefsCheetahEndMsg[" + data.toString() + "]";
	}

}
