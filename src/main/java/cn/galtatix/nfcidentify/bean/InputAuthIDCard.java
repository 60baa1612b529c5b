package cn.galtatix.nfcidentify.bean;

import android.nfc.Tag;

/**
 * What the ID-card auth read takes: the card, the signed random and the caller's ids.
 */
public class InputAuthIDCard {
	public Tag tag;
	public byte[] randomData;
	/**
	 * Must equal randomData.length, else code 1. ctidcDataLen must match ctidcData the same way,
	 * else code 2.
	 */
	public short randomDataLen;
	public String appID;
	public String organizeID;
	public String deviceID;
	public String packageName;
	public String phoneBrand;
	public String phoneMode;
	public byte[] ctidcData;
	public short ctidcDataLen;
}
