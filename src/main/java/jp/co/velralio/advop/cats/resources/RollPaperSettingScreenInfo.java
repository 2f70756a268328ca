/*
 * Gives typed access to the roll paper setting screen fields kept in the resource map. Each getter
 * reads one key and returns the value when it has the expected type: any Number narrowed to int,
 * or a String. Otherwise the getter returns ERROR_VALUE (-1) or ERROR_VALUE_STRING ("ERROR"). The
 * setters write the same keys back into this map, so a value set here is what the matching getter
 * returns next.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

public class RollPaperSettingScreenInfo extends ResourceMap {

	/**
	 * The getters and setters share these map keys, so renaming one changes both reading and
	 * writing.
	 */
	private static final String KEY_SCREEN_DISP = "screen_disp";
	private static final String KEY_TRAY = "tray";
	private static final String KEY_AUTO_PAPER_SELECTION = "auto_paper_selection";
	private static final String KEY_PAPER_KIND = "paper_kind";
	private static final String KEY_PAPER_THICK = "paper_thick";
	private static final String KEY_SCREEN_TYPE = "screen_type";
	private static final String KEY_INK_HEAD_HEIGHT = "ink_head_height";

	public static final int SCREEN_NONE = 0;
	public static final int SCREEN_DISP = 1;

	public static final int TRAY_MANUAL = 0;
	public static final int TRAY_1 = 1;
	public static final int TRAY_2 = 2;

	public static final int AUTO_PAPER_SELECTION_FALSE = 0;
	public static final int AUTO_PAPER_SELECTION_TRUE = 1;

	/**
	 * Sentinels for absent, null or wrongly typed values. A stored "ERROR" or -1 cannot be told
	 * apart from missing data.
	 */
	public static final String ERROR_VALUE_STRING = "ERROR";
	public static final int ERROR_VALUE = -1;

	public static final int SCREEN_TYPE_SETTING = 0;
	public static final int SCREEN_TYPE_FAILED = 1;
	public static final int SCREEN_TYPE_SUCCESS = 2;

	public static final int INK_HEAD_HEIGHT_NOT_STANDARD = 0;
	public static final int INK_HEAD_HEIGHT_STANDARD = 1;

	public RollPaperSettingScreenInfo(HashMap<String, Object> data) {
		super(data);
	}

	public static String getResourceName() {
		return RollPaperSettingScreenInfo.class.getSimpleName();
	}

	public int getAutoPaperSelection() {
		// Numbers are accepted as any Number type, and any fraction is dropped, so 1.9 reads as 1.
		// Missing data, a missing key or another type gives ERROR_VALUE.
		return data != null && data.get(KEY_AUTO_PAPER_SELECTION) instanceof Number ?
				((Number) CastUtils.automaticCast(data.get(KEY_AUTO_PAPER_SELECTION)))
				.intValue() : ERROR_VALUE;
	}

	/**
	 * Follows the same rules as getAutoPaperSelection. The INK_HEAD_HEIGHT constants give 0 and 1,
	 * and any other number is returned unchanged.
	 */
	public int getInkHeadHeight() {
		return data != null && data.get(KEY_INK_HEAD_HEIGHT) instanceof Number ?
				((Number) CastUtils.automaticCast(data.get(KEY_INK_HEAD_HEIGHT)))
				.intValue() : ERROR_VALUE;
	}

	/**
	 * A null map, a missing key or a non-String value gives "ERROR". For example, after
	 * setPaperKind(null) the stored null fails the instanceof check and reads as "ERROR".
	 */
	public String getPaperKind() {
		return data == null ? ERROR_VALUE_STRING :
				!(data.get(KEY_PAPER_KIND) instanceof String) ? ERROR_VALUE_STRING :
						(String) CastUtils.automaticCast(data.get(KEY_PAPER_KIND));
	}

	/**
	 * Checks data, type and value the same way as getPaperKind.
	 */
	public String getPaperThick() {
		return data == null ? ERROR_VALUE_STRING :
				!(data.get(KEY_PAPER_THICK) instanceof String) ? ERROR_VALUE_STRING :
						(String) CastUtils.automaticCast(data.get(KEY_PAPER_THICK));
	}

	/**
	 * Expected to hold SCREEN_NONE (0) or SCREEN_DISP (1), but any number passes through, and a
	 * Double 1.0 reads as 1.
	 */
	public int getScreenDisp() {
		return data != null && data.get(KEY_SCREEN_DISP) instanceof Number ?
				((Number) CastUtils.automaticCast(data.get(KEY_SCREEN_DISP)))
				.intValue() : ERROR_VALUE;
	}

	/**
	 * The SCREEN_TYPE constants define 0 to 2 here. Values outside that range are not rejected.
	 */
	public int getScreenType() {
		return data != null && data.get(KEY_SCREEN_TYPE) instanceof Number ?
				((Number) CastUtils.automaticCast(data.get(KEY_SCREEN_TYPE)))
				.intValue() : ERROR_VALUE;
	}

	/**
	 * Reads TRAY_MANUAL (0), TRAY_1 (1) or TRAY_2 (2). A missing tray gives -1, which matches none
	 * of them.
	 */
	public int getTray() {
		return data != null && data.get(KEY_TRAY) instanceof Number ?
				((Number) CastUtils.automaticCast(data.get(KEY_TRAY)))
				.intValue() : ERROR_VALUE;
	}

	/**
	 * The setters store boxed Integers, which the getters accept as any Number. All
	 * setters do nothing when data is null.
	 */
	public void setAutoPaperSelection(int autoPaperSelection) {
		if (data != null) {
			data.put(KEY_AUTO_PAPER_SELECTION, autoPaperSelection);
		}
	}

	public void setInkHeadHeight(int inkHeadHeight) {
		if (data != null) {
			data.put(KEY_INK_HEAD_HEIGHT, inkHeadHeight);
		}
	}

	/**
	 * Stores the String as given, including null.
	 */
	public void setPaperKind(String paperKind) {
		if (data != null) {
			data.put(KEY_PAPER_KIND, paperKind);
		}
	}

	public void setPaperThick(String paperThick) {
		if (data != null) {
			data.put(KEY_PAPER_THICK, paperThick);
		}
	}

	public void setScreenDisp(int screenDisp) {
		if (data != null) {
			data.put(KEY_SCREEN_DISP, screenDisp);
		}
	}

	public void setScreenType(int screenType) {
		if (data != null) {
			data.put(KEY_SCREEN_TYPE, screenType);
		}
	}

	public void setTray(int tray) {
		if (data != null) {
			data.put(KEY_TRAY, tray);
		}
	}
}
