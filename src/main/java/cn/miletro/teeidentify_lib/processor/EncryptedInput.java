/*
 * Factor data extended with the raw PIN bytes that processPin encrypts.
 */
package cn.miletro.teeidentify_lib.processor;

import com.miletro.teeidentify_lib.beans.FactorsEnc;

public class EncryptedInput extends FactorsEnc {

	public byte[] data;

}
