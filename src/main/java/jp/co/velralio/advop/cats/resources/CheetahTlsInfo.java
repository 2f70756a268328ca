/*
 * Exposes thirteen TLS-related settings held in the inherited data map, each under its own fixed
 * string key, through paired setters and getters. Every getter follows one pattern: look up the
 * key, test the raw value with instanceof Number, pass it through CastUtils.automaticCast, cast
 * the result to Number and take intValue. The test is on Number rather than on one boxed type, so
 * a Double or Long placed in the map is read back the same way as the Integer that a setter
 * writes.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

import jp.co.velralio.advop.cats.utils.CastUtils;

/**
 * Wraps a raw key/value map of TLS settings; each setter writes an int, and each getter reads back
 * any Number.
 */
public class CheetahTlsInfo extends ResourceMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Map keys; lookups use String equality, so spelling and case must match the incoming map
	 * exactly or the getter falls back to ERROR_NO_VALUE.
	 */
	private static final String KEY_AES_128 = "aes128";
	private static final String KEY_AES_256 = "aes256";
	private static final String KEY_RC_4 = "rc4";
	private static final String KEY_TDES = "tdes";

	private static final String KEY_SHA_1 = "sha1";

	private static final String KEY_SSL_30 = "ssl30";
	private static final String KEY_TLS_10 = "tls10";
	private static final String KEY_TLS_11 = "tls11";
	private static final String KEY_TLS_12 = "tls12";
	private static final String KEY_TLS_13 = "tls13";

	private static final String KEY_MODE = "mode";
	private static final String KEY_RSA_KEY_EXCHANGE = "rsa_key_exchange";
	private static final String KEY_CHA_CHA_20_POLY_1305 = "chacha20poly1305";
	
	/**
	 * Returned by every getter when the key is absent or holds anything other than a Number, so it
	 * cannot be told apart from a stored -1.
	 */
	public static final int ERROR_NO_VALUE = -1;

	/**
	 * Getters read data without a null guard, so they expect a non-null map; only toString handles
	 * a null map.
	 */
	public CheetahTlsInfo(HashMap<String, Object> data) {
		super(data);
	}

	/**
	 * Returns the simple class name, CheetahTlsInfo, with no package prefix.
	 */
	public static String getResourceName() {
		return CheetahTlsInfo.class.getSimpleName();
	}

	/**
	 * Setters store a boxed Integer, which the getters below accept as a Number.
	 */
	public void SetAes128(int value) {
		data.put(KEY_AES_128, value);
	}

	public void SetAes256(int value) {
		data.put(KEY_AES_256, value);
	}

	public void SetChacha20poly1305(int value) {
		data.put(KEY_CHA_CHA_20_POLY_1305, value);
	}

	public void SetMode(int value) {
		data.put(KEY_MODE, value);
	}

	public void SetRc4(int value) {
		data.put(KEY_RC_4, value);
	}

	public void SetRsa_key_exchange(int value) {
		data.put(KEY_RSA_KEY_EXCHANGE, value);
	}

	public void SetSha1(int value) {
		data.put(KEY_SHA_1, value);
	}

	public void SetSsl30(int value) {
		data.put(KEY_SSL_30, value);
	}

	public void SetTdes(int value) {
		data.put(KEY_TDES, value);
	}

	public void SetTls10(int value) {
		data.put(KEY_TLS_10, value);
	}

	public void SetTls11(int value) {
		data.put(KEY_TLS_11, value);
	}

	public void SetTls12(int value) {
		data.put(KEY_TLS_12, value);
	}

	public void SetTls13(int value) {
		data.put(KEY_TLS_13, value);
	}

	/**
	 * Example for this and every other getter: a stored Double 1.0 or Integer 1 both give 1, a
	 * Double 2.9 gives 2 because intValue truncates, and a String "1" fails the Number test.
	 */
	public int getAes128() {
		Object value = data.get(KEY_AES_128);
		// Values wider than int are narrowed by intValue, so a Long 4294967297 comes back as 1.
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getAes256() {
		Object value = data.get(KEY_AES_256);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getChacha20poly1305() {
		Object value = data.get(KEY_CHA_CHA_20_POLY_1305);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getMode() {
		Object value = data.get(KEY_MODE);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getRc4() {
		Object value = data.get(KEY_RC_4);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getRsa_key_exchange() {
		Object value = data.get(KEY_RSA_KEY_EXCHANGE);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getSha1() {
		Object value = data.get(KEY_SHA_1);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getSsl30() {
		Object value = data.get(KEY_SSL_30);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getTdes() {
		Object value = data.get(KEY_TDES);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getTls10() {
		Object value = data.get(KEY_TLS_10);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getTls11() {
		Object value = data.get(KEY_TLS_11);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getTls12() {
		Object value = data.get(KEY_TLS_12);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	public int getTls13() {
		Object value = data.get(KEY_TLS_13);
		return (value instanceof Number) ? ((Number) CastUtils
				.automaticCast(value)).intValue() : ERROR_NO_VALUE;
	}

	/**
	 * Reports false, as the other map resources in this package do, except JobList.
	 */
	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public String toString() {
		// A null map yields an empty string rather than an exception; otherwise the map's own text
		// is wrapped, as in CheetahTlsInfo : [{tls12=1}].
		return data == null ? "" : "CheetahTlsInfo : [" + data.toString()
				+ "]";
	}

}
