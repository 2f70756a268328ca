package jp.co.velralio.advop.cats.resources;

/**
 * The IC card reader state (authentication resource). The service only uses its name, to let it
 * through at once while other events are held back after a login, so it carries no fields.
 */
public class AuthIccStatus extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_icc_status.
	 */
	public static String getResourceName() {
		return AuthIccStatus.class.getSimpleName();
	}
}
