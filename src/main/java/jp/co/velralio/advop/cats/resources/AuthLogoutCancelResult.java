package jp.co.velralio.advop.cats.resources;

/**
 * The result of a cancelled logout (authentication resource). The service only uses its name, to
 * let it through at once while other events are held back after a login, so it carries no fields.
 */
public class AuthLogoutCancelResult extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_logout_cancel_result.
	 */
	public static String getResourceName() {
		return AuthLogoutCancelResult.class.getSimpleName();
	}
}
