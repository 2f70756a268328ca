/*
 * Wraps a request map without typed accessors; it reports non-sticky and prints an empty string
 * when the map is null.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

public class OneshotAuthReq extends ResourceMap {

	private static final long serialVersionUID = 1L;

	public OneshotAuthReq(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return OneshotAuthReq.class.getSimpleName();
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public String toString() {
		return data == null ? "" : "OneshotAuthReq : [" + data.toString()
				+ "]";
	}
}
