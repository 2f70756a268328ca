package jp.co.velralio.advop.cats.utils;

/**
 * Raw boolean values on the controller's wire.
 */
public final class AdvopBoolean {

	/**
	 * Integer constants: compare with equals, which also copes with a null raw value.
	 */
	public static final Integer TRUE = 1;

	public static final Integer FALSE = 0;

	private AdvopBoolean() {
	}
}
