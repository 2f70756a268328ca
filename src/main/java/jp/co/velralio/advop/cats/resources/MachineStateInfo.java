/*
 * Reads a state type string and a list of sub-parameter entries from the wrapped map, wrapping
 * each entry map in a MachineStateInfoSubParam.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> MachineStateInfo クラス</p>
 */

public class MachineStateInfo extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_TYPE = "type";
	private static final String KEY_SUB_PARAM = "sub_param";
	private static final String KEY_ARRAY = "array";

	public MachineStateInfo(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return MachineStateInfo.class.getSimpleName();
	}

	/**
	 * Builds a fresh list on each call, which is empty rather than null when sub_param is absent.
	 * If sub_param exists without array, the loop throws NullPointerException, and an element that
	 * is not a Map throws ClassCastException.
	 */
	public ArrayList<MachineStateInfoSubParam> getSubParamList() {
		ArrayList<MachineStateInfoSubParam> list = new ArrayList<MachineStateInfoSubParam>();
		@SuppressWarnings("unchecked")
		Map<String, Object> subParam = (Map<String, Object>) data.get(KEY_SUB_PARAM);
		if (subParam != null) {
			@SuppressWarnings("unchecked")
			List<Object> packet = (List<Object>) subParam.get(KEY_ARRAY);
			for (Object obj : packet) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) obj;
				list.add(new MachineStateInfoSubParam(map));
			}
		}
		return list;
	}

	/**
	 * Cast to String; returns null when the key is absent.
	 */
	public String getType() {
		return (String) data.get(KEY_TYPE);
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public String toString() {
		return "machineStateInfo : [" + data.toString() + "]";
	}
}
