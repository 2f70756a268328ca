package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.SuppressMode;

/**
 * The controller's request to suppress (shut down) the panel, filled by Gson: id, mode (a
 * SuppressMode raw value) and detail_info. A missing key reads as null.
 */
public class SuppressInfo extends Resource {

	private Integer id;

	private Integer mode;

	private Integer detail_info;

	public static String getResourceName() {
		return SuppressInfo.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getModeRaw() {
		return mode;
	}

	public void setModeRaw(Integer mode) {
		this.mode = mode;
	}

	/**
	 * Raw value, never checked; passed to SuppressAns as it is.
	 */
	public Integer getDetailInfo() {
		return detail_info;
	}

	public void setDetailInfo(Integer detail_info) {
		this.detail_info = detail_info;
	}

	/**
	 * Null for a missing or unknown raw value; it is read before the request is checked.
	 */
	public SuppressMode getMode() {
		// Checked first, because unboxing null for convRawToEnum would throw NullPointerException,
		// which the catch below does not cover.
		if (mode == null) {
			return null;
		}
		try {
			return SuppressMode.convRawToEnum(mode);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "SuppressInfo[id=" + id + ", mode=" + mode + ", detail_info=" + detail_info + "]";
	}
}
