package jp.co.velralio.advop.cats.resources;

/**
 * The state of the authentication device (authentication resource). The service only uses its
 * name, to let it through at once while other events are held back after a login, so it carries
 * no fields.
 */
public class AuthDeviceStatus extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_device_status.
	 */
	public static String getResourceName() {
		return AuthDeviceStatus.class.getSimpleName();
	}
}
