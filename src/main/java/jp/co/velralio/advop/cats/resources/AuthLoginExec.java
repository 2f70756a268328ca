package jp.co.velralio.advop.cats.resources;

/**
 * The notice that a login is being carried out (authentication resource). The service only uses
 * its name, to let it through at once while other events are held back after a login, so it
 * carries no fields.
 */
public class AuthLoginExec extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_login_exec.
	 */
	public static String getResourceName() {
		return AuthLoginExec.class.getSimpleName();
	}
}
