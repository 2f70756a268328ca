package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.AppliOfflineMode;

/**
 * The controller's ask whether applications may go offline (or online), filled by Gson: id, mode
 * (an AppliOfflineMode raw value) and appli_kind. A missing key reads as null.
 */
public class AppliOfflineAsk extends Resource {

	private Integer id;

	private Integer mode;

	private Integer appli_kind;

	public static String getResourceName() {
		return AppliOfflineAsk.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Raw value, which may be null or out of range; reading it does not throw.
	 */
	public Integer getModeRaw() {
		return mode;
	}

	public void setModeRaw(Integer mode) {
		this.mode = mode;
	}

	public Integer getAppliKindRaw() {
		return appli_kind;
	}

	public void setAppliKindRaw(Integer appli_kind) {
		this.appli_kind = appli_kind;
	}

	/**
	 * Read only after the ask is checked; an unknown raw value throws IllegalArgumentException.
	 */
	public AppliOfflineMode getMode() {
		// A null mode unboxes to int and throws NullPointerException, not
		// IllegalArgumentException.
		return AppliOfflineMode.convRawToEnum(mode);
	}

	@Override
	public String toString() {
		return "AppliOfflineAsk[id=" + id + ", mode=" + mode + ", appli_kind=" + appli_kind + "]";
	}
}
