package jp.co.velralio.advop.cats.resources;

/**
 * One entry of ApliRegistInfo: an application id and whether it is registered (regist 1) or not
 * (0). Filled by Gson; a missing key reads as null.
 */
public class ApliRegistInfoDetail extends Resource {

	/**
	 * Field names are the JSON keys. Integer, not int, so a missing key stays null.
	 */
	private Integer apli_id;

	private Integer regist;

	public Integer getApliId() {
		return apli_id;
	}

	public Integer getRegist() {
		return regist;
	}

	@Override
	public String toString() {
		return "ApliRegistInfoDetail[apli_id=" + apli_id + ", regist=" + regist + "]";
	}
}
