/*
 * Verifies a signed challenge and, if it passes, reads an identity card over NFC into a
 * ResultModel. ID_YanZheng splits the challenge and checks it with signVerify, then calls
 * readCard. readCard fills the reused array fields through NfcIdentify, stores an SM3 digest in dn
 * and builds IDDataAll. Those fields persist across calls on one instance, so readCard must run
 * before they are copied into the result.
 */
package com.lannenex.impl;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Base64;

import com.example.sdtverify.sdtVerify;
import com.quameto.nfcidcard.NfcIdentify;
import com.lannenex.entity.ResultModel;
import com.lannenex.inter.ID;
import com.galtatix.crypto.ByteUtils;
import com.galtatix.nfc.CertificateConstants;

import java.io.IOException;
import java.util.Arrays;

/**
 * @Description:证件识别
 **/
public class IDImpl implements ID{
	public NfcAdapter nfcAdapter;
	private short cRandLen = 16;//输入长度
	private short cSchemeLen = 2;//输入长度
	/**
	 * Single-element arrays serve as out parameters for GetIDCardData; these fixed buffers are
	 * reused and never cleared between reads.
	 */
	private String[] sMapCardName = new String[1];//图片名称
	private short[] cMapCardLen = new short[1];//图片数据长度
	private byte[] cMapCard = new byte[285];//图片数据
	private short[] cIDCardDataLen = new short[1];//基础信息长度
	private byte[] cIDCardData = new byte[44];//基础信息
	private short[] cEnRandLen = new short[1];//hash数据长度
	private byte[] cEnRand = new byte[50];//hash数据
	private byte[] IDDataAll = null;//最终返回码
	private String fileName;
	private String dn;
	private ResultModel resultModel = new ResultModel();
	

	@Override
	public ResultModel ID_YanZheng(Tag tag, short slen, byte[] scrand, int iDCardType) {
		// A fresh model per call, so no earlier status leaks into this result; its default status
		// is 3.
		resultModel = new ResultModel();
		// Layout of scrand: bytes 0–15 random, 16–17 scheme, 18 onward the signature over bytes
		// 0–17. It needs at least 18 bytes, and a length mismatch gives status 3.
		if(slen == scrand.length){
			byte[] cRand = Arrays.copyOfRange(scrand,0,16);
			byte[] cScheme = Arrays.copyOfRange(scrand,16,18);
			byte[] yzRand = Arrays.copyOfRange(scrand,0,18);
			byte[] qianMing = Arrays.copyOfRange(scrand,18, scrand.length);
			boolean signVerify = false;
			try {
				System.out.println("开始验签");
				signVerify = signVerify(yzRand,qianMing);//验签
			} catch (IOException e) {
				e.printStackTrace();
				// signVerify stays false here, so the branch below also sets status 3.
				resultModel.setStatus(3);
			}
			if(signVerify){
				if(iDCardType == 1){
					int result = readCard(tag, cRand, cScheme, true);
					if(result == 0){
						fileName = sMapCardName[0];
						resultModel.setWZPath(fileName);//前端读取文字路径
						resultModel.setWZName(dn);
						resultModel.setIDData(IDDataAll);//码数据
						resultModel.setStatus(0);
					}else if(result == 5){
						resultModel.setWZName(dn);
						resultModel.setIDData(IDDataAll);//码数据
						resultModel.setStatus(2);
					}else{
						resultModel.setStatus(1);
						System.out.println("获取ＤＮ码失败！！");
					}
				}else if(iDCardType == 0){
					int result = readCard(tag, cRand, cScheme, false);
					if(result == 0){
						try {
							resultModel.setWZName(dn);
							resultModel.setIDData(IDDataAll);//码数据
							resultModel.setStatus(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(result == 5){
						try {
							resultModel.setWZName(dn);
							resultModel.setIDData(IDDataAll);//码数据
							resultModel.setStatus(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						resultModel.setStatus(1);
					}
				}else{
					resultModel.setStatus(3);
				}
			}else{
				resultModel.setStatus(3);
			}
			
		}else{
			resultModel.setStatus(3);
		}
		return resultModel;
	}
	
	/**
	 * @param tag
	 * @param cRand
	 * @param cScheme
	 * @param flag 
	 * @return GetIDCardData 的返回码，0：成功；加密失败时为 -1
	 */
	private int readCard(Tag tag,byte[] cRand,byte[] cScheme, boolean flag){
		int result = NfcIdentify.GetIDCardData(tag, cRandLen, cRand, cSchemeLen, cScheme, sMapCardName, cMapCardLen, cMapCard, cIDCardDataLen, cIDCardData, cEnRandLen, cEnRand, flag);
		System.out.println("result-----" + result);
		// Joins hex of all 44 base-info bytes, the random and scheme bytes decoded as UTF-8, and
		// hex of the whole 50-byte cEnRand, not trimmed to cEnRandLen[0].
		String idData = byteToString(cIDCardData) + ByteUtils.bytesToUtf8String(cRand) + ByteUtils.bytesToUtf8String(cScheme) + byteToString(cEnRand);//拼接hash字符串
		// dn and IDDataAll are rebuilt whatever GetIDCardData returned, from whatever the reused
		// buffers hold.
		dn = byteToString(getDn(byteToString(cIDCardData)));
		try {
			byte[] dnEncrypt = getDNEncrypt(idData);//加密指纹
			IDDataAll = ByteUtils.concatArrays(cMapCard,dnEncrypt);//字节拼接
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
		
	}
	
	//截取基础信息片段并生成摘要
	private byte[] getDn(String baseDataHex){
		// Hex characters 24–55 are base-info bytes 12–27; the 44-byte buffer gives 88 characters,
		// so the range fits.
		String dnHex = baseDataHex.substring(24, 56);
		return getHashDn(dnHex);
	}
	// 16进制字节转字符串
	private String byteToString(byte[] data) {
		String str = "";
		for (int i = 0; i < data.length; i++) {
			// Each byte becomes two uppercase hex digits, with negatives shown unsigned, e.g.
			// {0x0A, -1} gives "0AFF".
			str +=  String.format("%02X", data[i]);
		}
		return str;
	}
	
	//生成hash指纹
	private byte[] getHashDn(String dnHex){
		String type = "SM3";
		// The hex text itself is hashed, not the bytes it encodes, using the platform default
		// charset.
		byte[] data = dnHex.getBytes();
		sdtVerify sv = new sdtVerify();
		return sv.getHashData(type,data);
		
	}
	
	//信封加密
	private byte[] getDNEncrypt(String str) throws Exception {
		sdtVerify sv = new sdtVerify();
		String algorithm = "SM4_ECB"; // SM4 ECB模式
		byte[] recipientCert = new CertificateConstants().getEncipherCertificate();
		byte[] dnEncrypt = sv.encryptEnvelop(algorithm, recipientCert, str.getBytes());
		// Base64.DEFAULT inserts line breaks, so the caller gets Base64 text rather than raw
		// ciphertext.
		return Base64.encode(dnEncrypt,Base64.DEFAULT);
	}
	
	
	/**
	 * @Description签名验证
	 * @param  rand
	 * @param  cSign
	 * @return boolean
	 */
	public boolean signVerify(byte[] rand ,byte[] cSign) throws IOException{
		sdtVerify sv = new sdtVerify();
		int dataSrcLen = rand.length;
		int signatureLen = cSign.length;
		byte[] signCert = new CertificateConstants().getSigningCertificate();
		int verifyResult = sv.Verify(signCert, rand, dataSrcLen, cSign, signatureLen);
		System.out.println("ret1-------" + verifyResult);
		if (verifyResult == 0) {
			System.out.println("验签成功.........");
		}else{
			System.out.println("验签失败");
			return false;
		}
		return true;
	}
}
