package jp.co.velralio.advop.cats.resources;

/**
 * The request to enter a PIN (authentication resource). The service only uses its name, to let it
 * through at once while other events are held back after a login, so it carries no fields.
 */
public class AuthInputPinRequest extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_input_pin_request.
	 */
	public static String getResourceName() {
		return AuthInputPinRequest.class.getSimpleName();
	}
}
