/*
 * Answer to a shutdown ask: it copies the id, raw mode, detail info and force flag from the
 * EventShutdownAsk it answers, and the responder then records its verdict with setAnsRaw. Raw
 * Integer values are kept exactly as received, while getMode and getAns convert them on each call.
 * It does not implement AbstractEvent.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.SuppressMode;

public class EventShutdownAns {
	private Integer id;
	private Integer mode;
	private Integer detailInfo;
	private Integer ans;
	private boolean force;

	/** リソース名を取得します。 */
	public static String getResourceName() {
		return EventShutdownAns.class.toString();
	}
	/**
	 * The answer is not set here and stays null until setAnsRaw is called.
	 */
	public EventShutdownAns(EventShutdownAsk evt) {
		this.id = evt.getId();
		this.mode = evt.getModeRaw();
		this.detailInfo = evt.getDetailInfo();
		this.force = evt.isForce();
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

	public Integer getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(Integer detail_info) {
		this.detailInfo = detail_info;
	}

	public Integer getAnsRaw() {
		return ans;
	}

	public void setAnsRaw(Integer ans) {
		this.ans = ans;
	}

	public String toString() {
		return "EShutdownAns[id=" + id + ", mode=" + mode + ", detail_info=" + detailInfo + ", force="+force+ ", ans=" + ans + "]";
	}

	public SuppressMode getMode() {
		return SuppressMode.convRawToEnum(mode);
	}

	/**
	 * True only when the raw answer equals AdvopBoolean.TRUE, so an answer that was never set
	 * (null) gives false.
	 */
	public boolean getAns() {
		return AdvopBoolean.TRUE.equals(ans);
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
