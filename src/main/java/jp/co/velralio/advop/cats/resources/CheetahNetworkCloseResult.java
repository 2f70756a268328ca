package jp.co.velralio.advop.cats.resources;

import java.util.Map;

/**
 * The controller's answer to a network close request: the request id ("req_id") and the result
 * ("result"). Numbers arrive as Double, and the setters store Double too, so a locally built
 * result reads back the same way; a missing id reads as ERROR_NO_VALUE.
 */
public class CheetahNetworkCloseResult extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_REQ_ID = "req_id";

	private static final String KEY_RESULT = "result";

	/**
	 * Only the id getter falls back to this; result has no getter.
	 */
	public static final int ERROR_NO_VALUE = -1;

	public CheetahNetworkCloseResult(Map<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return CheetahNetworkCloseResult.class.getSimpleName();
	}

	public int getReqId() {
		return getInt(KEY_REQ_ID, ERROR_NO_VALUE);
	}

	/**
	 * Stored as Double, e.g. 7 becomes 7.0, as Gson would put it, so getReqId reads it back.
	 */
	public void setReqId(int reqId) {
		// Without a map the setters do nothing.
		if (data != null) {
			data.put(KEY_REQ_ID, Double.valueOf(reqId));
		}
	}

	/**
	 * Stored as Double so the map matches one parsed from the controller.
	 */
	public void setResult(double result) {
		if (data != null) {
			data.put(KEY_RESULT, Double.valueOf(result));
		}
	}

	@Override
	public String toString() {
		return data == null ? "" : "CheetahNetworkCloseResult[" + data.toString() + "]";
	}
}
