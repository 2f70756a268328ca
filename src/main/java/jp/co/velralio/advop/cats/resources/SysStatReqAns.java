package jp.co.velralio.advop.cats.resources;

/**
 * The controller's answer to a system status request; return_val is AdvopBoolean.TRUE when the
 * request was accepted. Filled by Gson; a missing key reads as null.
 */
public class SysStatReqAns extends Resource {

	private Integer return_val;

	/**
	 * Null when the key is missing, so compare with AdvopBoolean.TRUE.equals rather than unboxing.
	 */
	public Integer getReturnVal() {
		return return_val;
	}

	@Override
	public String toString() {
		return "SysStatReqAns[return_val=" + return_val + "]";
	}
}
