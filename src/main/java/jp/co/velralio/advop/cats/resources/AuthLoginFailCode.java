package jp.co.velralio.advop.cats.resources;

/**
 * The reason a login failed (authentication resource). The service only uses its name, to let it
 * through at once while other events are held back after a login, so it carries no fields.
 */
public class AuthLoginFailCode extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_login_fail_code.
	 */
	public static String getResourceName() {
		return AuthLoginFailCode.class.getSimpleName();
	}
}
