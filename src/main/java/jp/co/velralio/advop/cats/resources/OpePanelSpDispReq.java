/*
 * Wraps a map holding disp_req, which setState writes and getDispReq reads back as a Double.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class OpePanelSpDispReq extends ResourceMap {

	private static final String KEY_DISP_REQ = "disp_req";

	public static final int ERROR_NO_VALUE = -1;
	public static final int VALUE_DISP_REQ_DISPLAY_REQUEST = 1;

	public OpePanelSpDispReq(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return OpePanelSpDispReq.class.getSimpleName();
	}

	/**
	 * Only a Double passes; a missing value or any other type gives -1, and 1.0 gives
	 * VALUE_DISP_REQ_DISPLAY_REQUEST.
	 */
	public int getDispReq() {
		Object value = data.get(KEY_DISP_REQ);
		return (value instanceof Double) ? ((Double) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * The double autoboxes to Double, matching what getDispReq expects, so setState(1) reads back
	 * as 1; a null map is left untouched.
	 */
	public void setState(double value) {
		if (data != null) {
			data.put(KEY_DISP_REQ, value);
		}
	}

	@Override
	public String toString() {
		return "OpePanelSpDispReq[" + data.toString() + "]";
	}

}
