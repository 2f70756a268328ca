package jp.co.velralio.advop.cats.resources;

/**
 * The IC card option soft keyboard notice (authentication resource). The service only uses its
 * name, to let it through at once while other events are held back after a login, so it carries
 * no fields.
 */
public class AuthIccOptionSkb extends Resource {

	/**
	 * Renaming the class breaks the lookup from auth_icc_option_skb.
	 */
	public static String getResourceName() {
		return AuthIccOptionSkb.class.getSimpleName();
	}
}
