/*
 * Wraps a resource map with no typed accessors, adding only its resource name and a string form.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

public class ShutdownForNormalBootSetting extends ResourceMap {

	private static final long serialVersionUID = 1L;

	public ShutdownForNormalBootSetting(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return ShutdownForNormalBootSetting.class.getSimpleName();
	}

	/**
	 * Unlike the null-checking toString methods in this package, this one throws a
	 * NullPointerException when the map is null.
	 */
	@Override
	public String toString() {
		return "ShutdownForNormalBootSetting[" + data.toString() + "]";
	}

}
