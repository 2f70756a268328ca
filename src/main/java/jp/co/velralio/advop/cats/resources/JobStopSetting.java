package jp.co.velralio.advop.cats.resources;

/**
 * The job stop setting inside Sysparam: stop_target tells which jobs the stop key stops. Filled by
 * Gson; a missing key reads as null.
 */
public class JobStopSetting extends Resource {

	/**
	 * Named as the JSON key; Integer so a missing key stays null.
	 */
	private Integer stop_target;

	public Integer getStopTarget() {
		return stop_target;
	}

	@Override
	public String toString() {
		return "JobStopSetting[stop_target=" + stop_target + "]";
	}
}
