package cn.galtatix.nfcidentify;

import com.galtatix.nfc.HexUtils;

/**
 * The two encodings of the ID data string: card data as hex, the challenge parts as text.
 */
public class ByteConverter {

	public static String encodeData(byte[] data) {
		return HexUtils.toHexString(data);
	}

	/**
	 * readAuth uses this for the random and the version, so both go in as text.
	 */
	public static String encodeChallenge(byte[] data) {
		return HexUtils.toUtf8String(data);
	}
}
