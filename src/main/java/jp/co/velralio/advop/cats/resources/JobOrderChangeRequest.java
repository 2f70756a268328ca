/*
 * Carries the outcome of a job-order change: result holds RESULT_OK or RESULT_NG, and reason holds
 * one of the GW_SYS_JOB_LIST_EVENT codes 0 through 8. A new instance starts with both fields at 0,
 * which reads as RESULT_NG with reason GW_SYS_JOB_LIST_EVENT_OK until the setters run.
 */
package jp.co.velralio.advop.cats.resources;

/*
 * <p>システムジョブの実行順位変更を要求するリソースクラス</p>
 */
public class JobOrderChangeRequest extends Resource {

	/** result : RESULT_NG */
	public static final int RESULT_NG = 0;
	/** result : RESULT_OK */
	public static final int RESULT_OK = 1;

	/** result : GW_SYS_JOB_LIST_EVENT_OK */
	public static final int GW_SYS_JOB_LIST_EVENT_OK = 0;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_OPE_EXEC */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_OPE_EXEC = 1;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_UNKNOWN */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_UNKNOWN = 2;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_CERTIFICATE */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_CERTIFICATE = 3;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_OTHER */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_OTHER = 4;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_DIRECTION */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_DIRECTION = 5;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_PRINTING */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_PRINTING = 6;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_SUSPENDING */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_SUSPENDING = 7;
	/** result : GW_SYS_JOB_LIST_EVENT_ERR_PRIORITY_SETTING */
	public static final int GW_SYS_JOB_LIST_EVENT_ERR_PRIORITY_SETTING = 8;

	// 実行結果
	private int result;
	// 失敗要因
	private int reason;

	public int getReason() {
		return reason;
	}

	public int getResult() {
		return result;
	}

	/**
	 * Neither setter checks its value against the declared constants; any int is stored.
	 */
	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
