package jp.co.velralio.advop.cats.resources;

import java.util.Map;

/**
 * The panel language the controller sets ("langcode"). Numbers arrive as Double; a missing value
 * reads as ERROR_NO_VALUE.
 */
public class CheetahLangInfo extends ResourceMap {

	private static final long serialVersionUID = 1L;

	private static final String KEY_LANGCODE = "langcode";

	/**
	 * A sent -1 and a missing langcode read the same.
	 */
	public static final int ERROR_NO_VALUE = -1;

	public CheetahLangInfo(Map<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return CheetahLangInfo.class.getSimpleName();
	}

	public int getLangcode() {
		return getInt(KEY_LANGCODE, ERROR_NO_VALUE);
	}

	/**
	 * Sticky, so a late receiver still gets the current language.
	 */
	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return data == null ? "" : "CheetahLangInfo[" + data.toString() + "]";
	}
}
