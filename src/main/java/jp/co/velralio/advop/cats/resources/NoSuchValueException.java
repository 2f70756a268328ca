/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package jp.co.velralio.advop.cats.resources;

public class NoSuchValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchValueException(String message) {
		super(message);
	}
}
