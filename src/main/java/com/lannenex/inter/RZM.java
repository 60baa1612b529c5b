package com.lannenex.inter;

/**
 * @Description:扫码登陆
 **/
public interface RZM {
	/**
	 * Takes slen, scrand and sCode and returns raw bytes for the caller to interpret.
	 */
	byte[] RZM_ShuRu(short slen, byte[] scrand, byte[] sCode);
}
