package cn.galtatix.nfcidentify;

/**
 * JsonEncNoRead with the sealed ID data of the card that was read.
 */
public class JsonEncRead extends JsonEncNoRead {
	/**
	 * Base64 of the sealed IDData that readAuth builds.
	 */
	String baseData;
}
