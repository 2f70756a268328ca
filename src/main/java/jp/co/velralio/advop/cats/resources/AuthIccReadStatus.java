package jp.co.velralio.advop.cats.resources;

/**
 * The IC card read state (authentication resource). The service only uses its name, to let it
 * through at once while other events are held back after a login, so it carries no fields.
 */
public class AuthIccReadStatus extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_icc_read_status.
	 */
	public static String getResourceName() {
		return AuthIccReadStatus.class.getSimpleName();
	}
}
