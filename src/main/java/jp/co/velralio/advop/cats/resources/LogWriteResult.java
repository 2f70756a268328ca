package jp.co.velralio.advop.cats.resources;

/**
 * The controller's answer to a log write request; result 1 means the log was written. Filled by
 * Gson; a missing key reads as null.
 */
public class LogWriteResult extends Resource {

	/**
	 * Named as the JSON key; a missing result stays null, not 0.
	 */
	private Integer result;

	public Integer getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "LogWriteResult[result=" + result + "]";
	}
}
