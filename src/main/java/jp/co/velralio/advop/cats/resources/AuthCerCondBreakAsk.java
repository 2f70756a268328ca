package jp.co.velralio.advop.cats.resources;

/**
 * The controller's ask whether an authentication condition may be broken off (authentication
 * resource). The service only uses its name, to let it through at once while other events are
 * held back after a login, so it carries no fields.
 */
public class AuthCerCondBreakAsk extends Resource {

	/**
	 * CatsClient maps auth_cer_cond_break_ask to this class name, so keep the name.
	 */
	public static String getResourceName() {
		return AuthCerCondBreakAsk.class.getSimpleName();
	}
}
