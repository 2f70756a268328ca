package jp.co.velralio.advop.cats.resources.command;

import jp.co.velralio.advop.cats.resources.Resource;
import jp.co.velralio.advop.cats.utils.AdvopBoolean;
import jp.co.velralio.advop.cats.utils.PowerMode;

/**
 * The controller's report that a power mode change ended, filled by Gson: id, save_mode (a
 * PowerMode raw value), result (AdvopBoolean), reason (a PowerModeAsk.Reason raw value), and the
 * state it ended in: op_panel, plt_eng_stat, rapi_comm_stat and prohibit_job. A missing key reads
 * as null.
 */
public class PowerModeResult extends Resource {

	private Integer id;

	private Integer save_mode;

	private Integer result;

	private Integer reason;

	private Integer op_panel;

	private Integer plt_eng_stat;

	private Integer rapi_comm_stat;

	private Integer prohibit_job;

	public static String getResourceName() {
		return PowerModeResult.class.getSimpleName();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Raw value, may be null; PowerModeResultAns copies it as it is.
	 */
	public Integer getSaveModeRaw() {
		return save_mode;
	}

	public void setSaveModeRaw(Integer save_mode) {
		this.save_mode = save_mode;
	}

	/**
	 * Read only after the result is checked; an unknown raw value throws IllegalArgumentException.
	 */
	public PowerMode getSaveMode() {
		// A null save_mode throws NullPointerException on unboxing; unlike
		// PowerModeAsk.getSaveMode, nothing is caught.
		return PowerMode.convRawToEnum(save_mode);
	}

	/**
	 * Raw value, copied into PowerModeResultAns; getResult reads it as a boolean.
	 */
	public Integer getResultRaw() {
		return result;
	}

	public void setResultRaw(Integer result) {
		this.result = result;
	}

	public boolean getResult() {
		// A null or unknown result reads as false.
		return AdvopBoolean.TRUE.equals(result);
	}

	public Integer getReasonRaw() {
		return reason;
	}

	public void setReasonRaw(Integer reason) {
		this.reason = reason;
	}

	/**
	 * Null for a missing or unknown raw value.
	 */
	public PowerModeAsk.Reason getReason() {
		PowerModeAsk.Reason[] list = PowerModeAsk.Reason.values();
		// Shares PowerModeAsk.Reason, so 0, 1 and 2 mean AUTO, KEY and APLI in both classes.
		return (reason != null && reason >= 0 && reason < list.length) ? list[reason] : null;
	}

	public Integer getOpPanel() {
		return op_panel;
	}

	public void setOpPanel(Integer op_panel) {
		this.op_panel = op_panel;
	}

	public Integer getPltEngStat() {
		return plt_eng_stat;
	}

	public void setPltEngStat(Integer plt_eng_stat) {
		this.plt_eng_stat = plt_eng_stat;
	}

	public Integer getRapiCommStat() {
		return rapi_comm_stat;
	}

	public void setRapiCommStat(Integer rapi_comm_stat) {
		this.rapi_comm_stat = rapi_comm_stat;
	}

	public Integer getProhibitjob() {
		return prohibit_job;
	}

	public void setProhibitJob(Integer prohibit_job) {
		this.prohibit_job = prohibit_job;
	}

	@Override
	public String toString() {
		return "PowerModeResult[id=" + id + ", save_mode=" + save_mode + ", result=" + result
				+ ", reason=" + reason + ", op_panel=" + op_panel + ", plt_eng_stat=" + plt_eng_stat
				+ ", rapi_comm_stat=" + rapi_comm_stat + ", prohibit_job=" + prohibit_job + "]";
	}
}
