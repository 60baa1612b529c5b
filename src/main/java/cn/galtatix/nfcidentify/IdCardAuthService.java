/*
 * Builds encrypted identity-verification payloads from a caller-supplied challenge. Each public
 * method checks input lengths and verifies a signature over the first 18 challenge bytes against
 * the signing certificate; downloadAuth and readAuth also read the card through CardReader. The
 * data is then serialized to JSON with Gson, envelope-encrypted under the encipherment certificate
 * and Base64-encoded into the output. All four methods share one OutputAuthIDCard instance, so
 * each call overwrites and returns the same object.
 */
package cn.galtatix.nfcidentify;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import cn.galtatix.nfcidentify.bean.InputAuthIDCard;
import cn.galtatix.nfcidentify.bean.OutputAuthIDCard;

import com.example.sdtverify.sdtVerify;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

/**
 * 使用加密通信
 */
public class IdCardAuthService {
	private final boolean initialized;

	CertHolder certs;
	sdtVerify verifier;
	/**
	 * Reused by every method: results are written into this one object and it is returned, so
	 * callers holding an earlier result see later calls' values.
	 */
	OutputAuthIDCard output;

	public IdCardAuthService(Activity activity){
		initialized = true;
		certs = new CertHolder();
		verifier = new sdtVerify();
		output = new OutputAuthIDCard();
		// setEnvPath is static, so it affects every sdtVerify instance; nativeLibraryDir is the
		// directory where Android places the app's extracted native libraries.
		sdtVerify.setEnvPath(activity.getApplicationInfo().nativeLibraryDir);
	}

	/**
	 * Result codes: 1 means a bad challenge length, 5 a null tag, 3 a failed signature, -1 an
	 * encryption exception and 0 success; a nonzero card-reader status is returned as the code
	 * unchanged.
	 */
	public OutputAuthIDCard downloadAuth(InputAuthIDCard input) {
		JsonEncDownLoad jsonEnc = new JsonEncDownLoad();
		short[] baseLen = new short[1];
		// Fixed 44-byte buffer that readCardBasic fills; baseLen is a one-element array so the
		// reader can hand back a length.
		byte[] baseData = new byte[44];
		//数据初步校验
		if(input.randomDataLen != input.randomData.length){
			output.code = 1;
			output.msg = "随机数长度错误";
			return output;
		}
		if (input.tag == null){
			output.code = 5;
			output.msg = "tag错误";
			return output;
		}

		// randomData is laid out as 18 challenge bytes followed by a signature over them. With
		// randomDataLen 82, for example, chalenge is bytes 0–17 and signedData is bytes 18–81 (64
		// bytes). randomData must hold at least 18 bytes, or copyOfRange(18, len) throws
		// IllegalArgumentException.
		byte [] chalenge = Arrays.copyOfRange(input.randomData, 0,18);
		byte [] signedData = Arrays.copyOfRange(input.randomData, 18, input.randomDataLen);

		//验签
		if (verifier.Verify(certs.getSigningCertificate(), chalenge, chalenge.length, signedData, signedData.length) != 0 ){
			output.code = 3;
			output.msg = "验签失败";
			return output;
		}

		//读卡
		int code = CardReader.readCardBasic(input.tag,baseLen,baseData);
		if (code != 0){
			output.code = code;
			return output;
		}

		//加密
		jsonEnc.randomNumber = Base64.encodeToString(chalenge, Base64.NO_WRAP);
		// NO_WRAP keeps the Base64 text free of line breaks, so each value stays a single JSON
		// string. All 44 bytes of the buffer are encoded.
		jsonEnc.baseData = Base64.encodeToString(baseData, Base64.NO_WRAP);
		jsonEnc.organizeID = input.organizeID;
		jsonEnc.appID = input.appID;
		jsonEnc.deviceID = input.deviceID;
		jsonEnc.packageName = input.packageName;
		jsonEnc.phoneBrand = input.phoneBrand;
		// The input field is named phoneMode and the JSON field phoneModel; both carry the same
		// value.
		jsonEnc.phoneModel = input.phoneMode;

		try {
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();

			String jsonEncInfo = gson.toJson(jsonEnc);

			Log.d("CTID","---jsonEncInfoLen = "+jsonEncInfo.length());
			// getBytes uses the platform default charset, which is UTF-8 on Android. Any exception
			// from serialization or encryption ends the call with code -1.
			byte[] envData = verifier.encryptEnvelop("SM4_ECB", certs.getEncipherCertificate(), jsonEncInfo.getBytes());
			Log.d("CTID","envDataLen = "+envData.length);
			String encStr= Base64.encodeToString(envData,Base64.NO_WRAP);
			output.IDVertifyData = encStr;
		} catch (Exception e) {
			e.printStackTrace();
			output.code = -1;
			output.msg = "加密失败";
			return output;
		}

		output.code = 0;
		output.msg = "成功";
		return output;
	}

	/**
	 * Same flow as downloadAuth, but it needs no tag, does no card read and reports only codes 1,
	 * 3, -1 and 0.
	 */
	public OutputAuthIDCard downloadAuthPlain(InputAuthIDCard input) {
		JsonEncDownLoad jsonEnc = new JsonEncDownLoad();
		//数据初步校验
		if(input.randomDataLen != input.randomData.length){
			output.code = 1;
			output.msg = "随机数长度错误";
			return output;
		}
		byte [] chalenge = Arrays.copyOfRange(input.randomData, 0,18);
		byte [] signedData = Arrays.copyOfRange(input.randomData, 18, input.randomDataLen);

		//验签
		if (verifier.Verify(certs.getSigningCertificate(), chalenge, chalenge.length, signedData, signedData.length) != 0 ){
			output.code = 3;
			output.msg = "验签失败";
			return output;
		}


		//加密
		jsonEnc.randomNumber = Base64.encodeToString(chalenge, Base64.NO_WRAP);
		// An empty string, not null, because Gson drops null fields by default; "" keeps the
		// baseData key in the JSON.
		jsonEnc.baseData = "";
		jsonEnc.organizeID = input.organizeID;
		jsonEnc.appID = input.appID;
		jsonEnc.deviceID = input.deviceID;
		jsonEnc.packageName = input.packageName;
		jsonEnc.phoneBrand = input.phoneBrand;
		jsonEnc.phoneModel = input.phoneMode;

		try {
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();

			String jsonEncInfo = gson.toJson(jsonEnc);

			Log.d("CTID","---jsonEncInfoLen = "+jsonEncInfo.length());
			byte[] envData = verifier.encryptEnvelop("SM4_ECB", certs.getEncipherCertificate(), jsonEncInfo.getBytes());
			Log.d("CTID","envDataLen = "+envData.length);
			String encStr= Base64.encodeToString(envData,Base64.NO_WRAP);
			output.IDVertifyData = encStr;
		} catch (Exception e) {
			e.printStackTrace();
			output.code = -1;
			output.msg = "加密失败";
			return output;
		}

		output.code = 0;
		output.msg = "成功";
		return output;
	}

	/**
	 * Sends the caller's ctidcData instead of reading the card. Codes are 1 for the challenge
	 * length, 2 for the ctidcData length, 3 for the signature, -1 for encryption and 0 for
	 * success.
	 */
	public OutputAuthIDCard noReadAuth(InputAuthIDCard input) {

		//数据初步校验
		if(input.randomDataLen != input.randomData.length){
			output.code = 1;
			output.msg = "随机数长度错误";
			return output;
		}

		if(input.ctidcData.length != input.ctidcDataLen){
			output.code = 2;
			output.msg = "网证数据长度错误";
			return output;
		}

		byte [] random = Arrays.copyOfRange(input.randomData, 0,16);
		byte [] version = Arrays.copyOfRange(input.randomData, 16,18);
		byte [] chalenge = Arrays.copyOfRange(input.randomData, 0,18);
		byte [] signedData = Arrays.copyOfRange(input.randomData, 18, input.randomDataLen);

		//验签
		if (verifier.Verify(certs.getSigningCertificate(), chalenge, chalenge.length, signedData, signedData.length) != 0 ){
			output.code = 3;
			output.msg = "验签失败";
			return output;
		}

		//网证验证
		JsonEncNoRead jsonEncNoRead = new JsonEncNoRead();
		// The raw ctidcData bytes travel Base64-encoded in cCode.
		jsonEncNoRead.cCode = Base64.encodeToString(input.ctidcData, Base64.NO_WRAP);
		jsonEncNoRead.deviceID = input.deviceID;
		jsonEncNoRead.randomNumber = Base64.encodeToString(chalenge, Base64.NO_WRAP);
		jsonEncNoRead.phoneBrand = input.phoneBrand;
		jsonEncNoRead.phoneModel = input.phoneMode;
		jsonEncNoRead.appID = input.appID;
		jsonEncNoRead.organizeID = input.organizeID;
		jsonEncNoRead.packageName = input.packageName;

		try {
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String jsonNoRead = gson.toJson(jsonEncNoRead);

			Log.d("CTID","---jsonEncNoReadLen = "+jsonNoRead.length());
			byte[] envData = verifier.encryptEnvelop("SM4_ECB", certs.getEncipherCertificate(), jsonNoRead.getBytes());
			Log.d("CTID","envDataLen = "+envData.length);
			// The envelope is prefixed with a single 0x05 byte: a 256-byte envelope becomes 257
			// bytes before Base64. The two download methods send no such prefix.
			byte[]envelopData = new byte[envData.length+1];
			byte[]type = new byte[1];
			type[0] = 0x05;

			System.arraycopy(type, 0, envelopData, 0, 1);
			System.arraycopy(envData,0, envelopData, 1, envData.length);
			String encStr= Base64.encodeToString(envelopData,Base64.NO_WRAP);

			output.IDVertifyData = encStr;
		} catch (Exception e) {
			e.printStackTrace();
			output.code = -1;
			output.msg = "加密失败";
			return output;
		}

		output.code = 0;
		output.msg = "成功";

		return output;
	}

	/**
	 * Reads the card with the challenge and ctidcData and encrypts the card's data into an inner
	 * envelope. That envelope is embedded in a JSON body, which is encrypted again. Any nonzero
	 * reader status becomes code 4.
	 */
	public OutputAuthIDCard readAuth(InputAuthIDCard input){
		short[] baseLen = new short[1];
		byte[] baseData = new byte[44];
		short[] netDataLen = new short[1];
		// Output buffer of 50 bytes for the second data block that authenticateCard returns;
		// netDataLen receives its length.
		byte[] netData = new byte[50];
		//数据初步校验
		if(input.randomDataLen != input.randomData.length){
			output.code = 1;
			output.msg = "随机数长度错误";
			return output;
		}

		if( input.ctidcData.length != input.ctidcDataLen){
			output.code = 2;
			output.msg = "网证数据长度错误";
			return output;
		}

		// The 18-byte challenge is split into 16 random bytes and 2 version bytes for
		// authenticateCard. The signature check still covers all 18 bytes.
		byte [] random = Arrays.copyOfRange(input.randomData, 0,16);
		byte [] version = Arrays.copyOfRange(input.randomData, 16,18);
		byte [] chalenge = Arrays.copyOfRange(input.randomData, 0,18);
		byte [] signedData = Arrays.copyOfRange(input.randomData, 18, input.randomDataLen);

		//验签
		if (verifier.Verify(certs.getSigningCertificate(), chalenge, chalenge.length, signedData, signedData.length) != 0 ){
			output.code = 3;
			output.msg = "验签失败";
			return output;
		}

		//读卡
		if (0 != CardReader.authenticateCard(input.tag,(short) random.length,random, (short) version.length,version, input.ctidcDataLen, input.ctidcData, baseLen, baseData, netDataLen, netData)){
			// The reader's specific status is discarded here; only 4 is reported.
			output.code = 4;
			output.msg = "读卡失败";
			return output;
		}

		//组装IDData数据
		String basedata = ByteConverter.encodeData(baseData);
		String UUIDStr = ByteConverter.encodeChallenge(random);
		String STimeStr = ByteConverter.encodeChallenge(version);
		String NetDataStr = ByteConverter.encodeData(netData);
		String IDData = basedata+UUIDStr+STimeStr+NetDataStr;
		//IDData加密
		String encryIdData = "";
		try {
			// Inner envelope over IDData. A failure here returns -1 before any JSON is built.
			byte[] idEncData = verifier.encryptEnvelop("SM4_ECB", certs.getEncipherCertificate(), IDData.getBytes());
			encryIdData= Base64.encodeToString(idEncData,Base64.NO_WRAP);
			Log.d("CTID","IDData长度 = "+encryIdData.length()+"\nIDData = "+encryIdData);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("加密失败");
			output.code = -1;
			output.msg = "加密失败";
			return output;
		}

		JsonEncRead jsonEncRead = new JsonEncRead();
		jsonEncRead.cCode = Base64.encodeToString(input.ctidcData, Base64.NO_WRAP);
		jsonEncRead.deviceID = input.deviceID;
		jsonEncRead.randomNumber = Base64.encodeToString(chalenge, Base64.NO_WRAP);
		jsonEncRead.phoneBrand = input.phoneBrand;
		jsonEncRead.phoneModel = input.phoneMode;
		jsonEncRead.appID = input.appID;
		jsonEncRead.organizeID = input.organizeID;
		jsonEncRead.packageName = input.packageName;
		// baseData carries the already-encrypted IDData, so the card data ends up enveloped twice
		// once the outer encryption below runs.
		jsonEncRead.baseData = encryIdData;

		try {
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String jsonRead = gson.toJson(jsonEncRead);

			Log.d("CTID","---jsonEncReadLen = "+jsonRead.length());
			byte[] envData = verifier.encryptEnvelop("SM4_ECB", certs.getEncipherCertificate(), jsonRead.getBytes());
			Log.d("CTID","envDataLen = "+envData.length);
			byte[]type = new byte[1];
			// Same one-byte 0x05 prefix as in noReadAuth, placed before the outer envelope.
			type[0] = 0x05;
			byte[]envelopData = new byte[envData.length+1];

			System.arraycopy(type, 0, envelopData, 0, 1);
			System.arraycopy(envData,0, envelopData, 1, envData.length);
			String encStr= Base64.encodeToString(envelopData,Base64.NO_WRAP);

			output.IDVertifyData = encStr;
		} catch (Exception e) {
			e.printStackTrace();
			output.code = -1;
			output.msg = "加密失败";
			return output;
		}

		output.code = 0;
		output.msg = "成功";

		return output;
	}
}
