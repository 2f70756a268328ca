/*
 * Shutdown ask carrying an id, a raw suppress mode and detail info as nullable Integer values,
 * plus a boolean force flag. It can be built empty, from explicit values, or from a SuppressInfo
 * command result, and EventShutdownAns copies all four fields from it.
 */
package jp.co.velralio.advop.monitorservice.event;

import jp.co.velralio.advop.cats.resources.command.SuppressInfo;
import jp.co.velralio.advop.cats.utils.SuppressMode;

public class EventShutdownAsk {
	private Integer id;
	private Integer mode;
	private Integer detailInfo;
	private boolean force;

	/** リソース名を取得します。 */
	public static String getResourceName() {
		return EventShutdownAsk.class.toString();
	}

	/**
	 * Leaves every Integer field null and force false until the setters fill them.
	 */
	public EventShutdownAsk() {
	}
	public EventShutdownAsk(Integer id, Integer modeRaw, Integer detail_info, boolean force) {
		this.id = id;
		this.mode = modeRaw;
		this.detailInfo = detail_info;
		this.setForce(force);
	}

   /**
    * Asks built from a SuppressInfo always have force set to false.
    */
   public EventShutdownAsk(SuppressInfo ret) {
        this(ret.getId(), ret.getModeRaw(), ret.getDetailInfo(), false);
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

	public void setDetailInfo(Integer detailInfo) {
		this.detailInfo = detailInfo;
	}

	public String toString() {
		return "EShutdownAsk[id=" + id + ", mode=" + mode + ", detailInfo=" + detailInfo
		        + ", force=" + force
		        + "]";
	}

	public SuppressMode getMode() {
		return SuppressMode.convRawToEnum(mode);
	}


	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
