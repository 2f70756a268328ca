/*
 * Wraps a map holding a single reason code that is read as a Double.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class OpReleaseRejectBySysup extends ResourceMap {

	private static final String KEY_REASON = "reason";

	private static int ERROR_NO_VALUE = -99;

	public OpReleaseRejectBySysup(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return OpReleaseRejectBySysup.class.getSimpleName();
	}

	/**
	 * Returns -99, not the -1 used by sibling classes, when the map or reason is missing or is not
	 * a Double; a Double 3.0 gives 3.
	 */
	public int getReason() {
		int reason = ERROR_NO_VALUE;
		if (data != null && data.get(KEY_REASON) != null && data.get(KEY_REASON) instanceof Double) {
			reason = ((Double) CastUtils.automaticCast(data.get(KEY_REASON))).intValue();
		}
		return reason;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public String toString() {
		// A null map prints as OpReleaseRejectBySysup[].
		return "OpReleaseRejectBySysup[" + (data != null ? data.toString() : "") + "]";
	}

}
