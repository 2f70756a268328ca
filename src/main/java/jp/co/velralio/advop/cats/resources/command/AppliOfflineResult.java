package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;

/**
 * The controller's report of the applications' offline mode once it changed, filled by Gson: mode
 * (an AppliOfflineMode raw value) and appli_kind. A missing key reads as null.
 */
public class AppliOfflineResult extends Resource {

	private Integer mode;

	private Integer appli_kind;

	public static String getResourceName() {
		return AppliOfflineResult.class.getSimpleName();
	}

	public Integer getModeRaw() {
		return mode;
	}

	public void setModeRaw(Integer mode) {
		this.mode = mode;
	}

	/**
	 * Raw kind, never checked here; null when missing.
	 */
	public Integer getAppliKindRaw() {
		return appli_kind;
	}

	public void setAppliKindRaw(Integer appli_kind) {
		this.appli_kind = appli_kind;
	}

	/**
	 * A missing or unknown raw value throws IllegalArgumentException.
	 */
	public AppliOfflineMode getMode() {
		// -1 turns a missing mode into IllegalArgumentException rather than NullPointerException,
		// so both failures throw the same type.
		return AppliOfflineMode.convRawToEnum((mode != null) ? mode : -1);
	}

	@Override
	public String toString() {
		return "AppliOfflineResult[mode=" + mode + ", appli_kind=" + appli_kind + "]";
	}
}
