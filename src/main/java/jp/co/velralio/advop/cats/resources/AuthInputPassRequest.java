package jp.co.velralio.advop.cats.resources;

/**
 * The request to enter a password (authentication resource). The service only uses its name, to
 * let it through at once while other events are held back after a login, so it carries no fields.
 */
public class AuthInputPassRequest extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_input_pass_request.
	 */
	public static String getResourceName() {
		return AuthInputPassRequest.class.getSimpleName();
	}
}
