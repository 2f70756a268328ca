package jp.co.velralio.advop.cats.resources;

/**
 * The controller's local time, as yyyyMMddHHmm or yyyyMMddHHmmss in local_time, and whether
 * daylight saving time is in effect (isdst 1). Filled by Gson; a missing key reads as null.
 */
public class SystemTime extends Resource {

	private String local_time;

	private Integer isdst;

	public static String getResourceName() {
		return SystemTime.class.getSimpleName();
	}

	/**
	 * The two formats differ in length: 12 characters for yyyyMMddHHmm, 14 for yyyyMMddHHmmss.
	 * Null when missing.
	 */
	public String getlocalTime() {
		return local_time;
	}

	public void setlocalTime(String local_time) {
		this.local_time = local_time;
	}

	/**
	 * Null when missing; 1 means daylight saving time is in effect.
	 */
	public Integer getIsDst() {
		return isdst;
	}

	public void setIsDst(Integer isdst) {
		this.isdst = isdst;
	}

	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "SystemTime[local_time=" + local_time + ", isdst=" + isdst + "]";
	}
}
