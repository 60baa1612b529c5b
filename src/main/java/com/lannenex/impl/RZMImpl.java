/*
 * Builds an encrypted reply for a scanned code. The code's SM3 digest is Base64-encoded, joined
 * with the 16-byte random and envelope-encrypted. The reply is framed as a 2-byte length, then the
 * Base64 ciphertext, then a 2-byte zero.
 */
package com.lannenex.impl;

import android.util.Base64;

import com.example.sdtverify.sdtVerify;
import com.lannenex.inter.RZM;
import com.galtatix.crypto.ByteUtils;
import com.galtatix.nfc.CertificateConstants;

import java.util.Arrays;

/**
 * @Description:扫码登陆 
 **/
public class RZMImpl implements RZM{

	@Override
	public byte[] RZM_ShuRu(short slen, byte[] scrand,byte[] sCode) {
		// Returns null on a length mismatch or when hashing or encryption throws.
		if(slen == scrand.length){
			byte[] cRand = Arrays.copyOfRange(scrand,0,16);
			byte[] iHash;
			try {
				// sCode is decoded with the platform default charset before hashing.
				iHash = getHash(new String(sCode));
				String qrHash = new String(Base64.encode(iHash,Base64.DEFAULT));
				String hashAndRandom = qrHash + ByteUtils.bytesToUtf8String(cRand);
				byte[] dnEncrypt = getDNEncrypt(hashAndRandom);
				// The length counts the Base64 text, line-break characters included.
				byte[] lengthBytes = ByteUtils.shortToBytes((short) dnEncrypt.length);
				byte[] tagBytes = ByteUtils.shortToBytes((short) 0);
				return ByteUtils.concatArrays(lengthBytes,dnEncrypt,tagBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		return null;
		
	}
	//信封加密
	private byte[] getDNEncrypt(String str) throws Exception {
		sdtVerify sv = new sdtVerify();
		String algorithm = "SM4_ECB"; // SM4 ECB模式
		byte[] recipientCert =  new CertificateConstants().getEncipherCertificate();
		byte[] dnEncrypt = sv.encryptEnvelop(algorithm, recipientCert, str.getBytes());
		return Base64.encode(dnEncrypt,Base64.DEFAULT);
	}
	private byte[] getHash(String str) throws Exception{
		sdtVerify sv = new sdtVerify();
		String type = "SM3";
		byte[] data = str.getBytes();
		return sv.getHashData(type,data);
	}

}
