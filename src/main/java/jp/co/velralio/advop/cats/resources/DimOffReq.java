/*
 * Wraps a map carrying a single numeric id, stored and read back as a Double so that setId and
 * getId round-trip.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class DimOffReq extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_ID = "id";

	public static final int ERROR_ID_VALUE = -1;

	public DimOffReq(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return DimOffReq.class.getSimpleName();
	}

	/**
	 * Returns -1 when the map is null, the id is missing, or the id is stored as anything but a
	 * Double (an Integer 5 gives -1); a Double 5.0 gives 5.
	 */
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
	 * Stores the id as a Double, as getId reads it; does nothing when the map is null.
	 */
	public void setId(int id) {
		if (this.data != null) {
			this.data.put(KEY_ID, Double.valueOf(id));
		}
	}

	@Override
	public String toString() {
		return data == null ? "" : "DimOffReq[" + data.toString() + "]";
	}

}
