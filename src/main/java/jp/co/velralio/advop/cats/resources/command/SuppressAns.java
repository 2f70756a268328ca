/*
 * Answers a SuppressInfo with its id, raw mode and detail_info, taken either from the request or
 * passed one by one. getMode turns the raw mode into a SuppressMode.
 */
package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.SuppressMode;

/**
 * The answer to a SuppressInfo: its id, mode and detail_info.
 */
public class SuppressAns extends Resource {

	private Integer id;

	private Integer mode;

	private Integer detail_info;

	public SuppressAns(SuppressInfo suppressInfo) {
		this(suppressInfo.getId(), suppressInfo.getModeRaw(), suppressInfo.getDetailInfo());
	}

	public SuppressAns(Integer id, Integer modeRaw, Integer detailInfo) {
		this.id = id;
		this.mode = modeRaw;
		this.detail_info = detailInfo;
	}

	/**
	 * An unknown raw value throws IllegalArgumentException.
	 */
	public SuppressMode getMode() {
		// Unlike SuppressInfo.getMode, a null mode here is unboxed to int and throws
		// NullPointerException.
		return SuppressMode.convRawToEnum(mode);
	}

	@Override
	public String toString() {
		return "SuppressAns[id=" + id + ", mode=" + mode + ", detail_info=" + detail_info + "]";
	}
}
