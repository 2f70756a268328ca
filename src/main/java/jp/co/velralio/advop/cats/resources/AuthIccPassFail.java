package jp.co.velralio.advop.cats.resources;

/**
 * The notice that an IC card password was wrong (authentication resource). The service only uses
 * its name, to let it through at once while other events are held back after a login, so it
 * carries no fields.
 */
public class AuthIccPassFail extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_icc_pass_fail.
	 */
	public static String getResourceName() {
		return AuthIccPassFail.class.getSimpleName();
	}
}
