package cn.galtatix.nfcidentify.bean;

/**
 * The ID-card auth read's result: code 0 with the sealed ID verify data, or a failure message.
 */
public class OutputAuthIDCard {
	/**
	 * 0 on success. On failure it is 1 to 5, -1, or the reader's code.
	 */
	public int code;
	public String msg;
	public String IDVertifyData;
}
