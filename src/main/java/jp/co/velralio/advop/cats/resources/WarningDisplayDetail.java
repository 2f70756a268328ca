package jp.co.velralio.advop.cats.resources;

/**
 * One detail line of WarningDisplay (the "detail" text of an entry of detail.array).
 */
public class WarningDisplayDetail {

	/**
	 * Named "detail" to match the key in the detail.array entries.
	 */
	private String detail;

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
