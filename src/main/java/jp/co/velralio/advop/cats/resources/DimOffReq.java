package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Request map whose only field is "id"; getId tolerates a null map.
 */
public class DimOffReq extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_ID = "id";

	/**
	 * Returned for a null map, a missing id, or an id that is not a Double.
	 */
	public static final int ERROR_ID_VALUE = -1;

	public DimOffReq(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return DimOffReq.class.getSimpleName();
	}

	public int getId() {
		int id = ERROR_ID_VALUE;
		if (data != null) {
			Object value = data.get(KEY_ID);
			id = (value instanceof Double) ? ((Double) CastUtils
					.automaticCast(value)).intValue() : ERROR_ID_VALUE;
		}
		return id;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * Stores the whole argument map under "id", so getId will then return ERROR_ID_VALUE because
	 * the value is not a Double; does nothing when the map is null.
	 */
	public void setId(HashMap<String, Object> data) {
		if (this.data != null) {
			this.data.put(KEY_ID, data);
		}
	}

	@Override
	public String toString() {
		// A null map prints as an empty string.
		return data == null ? "" : "DimOffReq[" + data.toString() + "]";
	}

}
