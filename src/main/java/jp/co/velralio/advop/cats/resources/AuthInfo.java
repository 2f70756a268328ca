package jp.co.velralio.advop.cats.resources;

/**
 * The logged-in user's authentication state, filled by Gson from the controller's JSON. admin is
 * a bit mask of the user's rights; auth_dev is 1 when a certificate authentication device is in
 * use. A missing key reads as null.
 */
public class AuthInfo extends Resource {

	/**
	 * Field names are the JSON keys; Integer so a missing key stays null.
	 */
	private Integer admin;

	private Integer auth_dev;

	public static String getResourceName() {
		return AuthInfo.class.getSimpleName();
	}

	public Integer getAdmin() {
		return admin;
	}

	public Integer getAuth_dev() {
		return auth_dev;
	}

	/**
	 * Sticky, so a receiver that registers later still gets the state.
	 */
	@Override
	public boolean isSticky() {
		return true;
	}

	@Override
	public String toString() {
		return "AuthInfo[admin=" + admin + ", auth_dev=" + auth_dev + "]";
	}
}
