/*
 * Reads a startup state from the top-level "state" key. The service id, reason and apli_idl values
 * come from a nested "info" map. Only Double values are accepted, and any failure yields -99.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class SmartAddressBookStartupState extends ResourceMap {

	private static final String KEY_STATE = "state";
	private static final String KEY_INFO = "info";

	private static final String KEY_SERVICE_ID = "service_id";
	private static final String KEY_REASON = "reason";
	private static final String KEY_APLI_IDL = "apli_idl";

	/**
	 * Returned for a missing map or key, a non-Double value, or a fractional info value.
	 */
	private static int ERROR_NO_VALUE = -99;

	public SmartAddressBookStartupState(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return SmartAddressBookStartupState.class.getSimpleName();
	}

	public int getApliIdl() {
		return getTargetValue(KEY_APLI_IDL);
	}

	public int getReason() {
		return getTargetValue(KEY_REASON);
	}

	public int getServiceId() {
		return getTargetValue(KEY_SERVICE_ID);
	}

	/**
	 * Unlike getTargetValue, this drops any fraction, so 3.7 gives 3. An Integer 3 gives -99
	 * because only Double passes.
	 */
	public int getState() {
		return data != null && data.get(KEY_STATE) != null &&
				data.get(KEY_STATE) instanceof Double ?
						((Double) CastUtils.automaticCast(data.get(KEY_STATE)))
						.intValue() : ERROR_NO_VALUE;
	}

	/**
	 * Worked examples: info {reason: 2.0} gives 2, {reason: 2.5} gives -99, and {reason: 2} stored
	 * as an Integer also gives -99.
	 */
	protected int getTargetValue(String targetName) {
		int value;

		if (data != null && data.get(KEY_INFO) != null) {
			// The result is cast to HashMap, so an "info" value of another type fails with
			// ClassCastException.
			HashMap<String, Object> dataInfo =
					(HashMap<String, Object>) CastUtils.automaticCast(data
							.get(KEY_INFO));
			if (dataInfo.get(targetName) != null &&
					dataInfo.get(targetName) instanceof Double) {
				Double doubleDataInfo = (Double) CastUtils.automaticCast(dataInfo
						.get(targetName));
				int resultInt = doubleDataInfo.intValue();
				// Any fractional part marks the value as invalid, which keeps truncation from
				// turning 2.5 into 2.
				if (Math.abs(doubleDataInfo - resultInt) > 0) {
					resultInt = ERROR_NO_VALUE;
				}
				value = resultInt;
			} else {
				value = ERROR_NO_VALUE;
			}
		} else {
			value = ERROR_NO_VALUE;
		}

		return value;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * Returns only the class name, without the map contents.
	 */
	@Override
	public String toString() {
		return SmartAddressBookStartupState.class.getSimpleName();
	}
}
