/*
 * Sends the app's identity-check, login, billing and setup requests to the server rooted at
 * Values.IP and returns each raw response body as a string. Most methods build a JSON object and
 * post it through HttpRequestUtil.postJsonWithCer. verifyRealPeopleSS, verifyRealPeople,
 * verifyRealName, verifyRealNameYT and verifyRealCard instead post a form map through
 * sendPostRequestWithCer and read the body from the returned connection. Every request method
 * catches any Exception and returns an empty string, so callers must treat "" as failure.
 * createInit and createDownLoadId2Copy write ProcessValues.appType and subType, which getStreamNum
 * later reads, while parseStreamResult and parseCardWithPeopleResult unpack returned JSON.
 */
package com.velratix.httputil;

import android.content.Context;
import android.text.TextUtils;

import com.velratix.tools.MD5Util;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.velratix.tools.Values;
import com.ralvitra.liveness.sample.process.ProcessValues;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络请求
 *
 */
public class HttpSendUtil {
	/**
	 * Fixed login name sent by the three form-based calls verifyRealPeopleSS, verifyRealPeople and
	 * verifyRealCard; it is static and not final, so any assignment to it changes all three.
	 */
	private static String defaultLoginName = "demo_user";

	/**
	 * 根据urls 获得 相应http 请求    参数是json形式
	 * @param context
	 * @param loginname
	 * @return
	 */
	public static String queryUserInfoSend(Context context, String loginname) {
		String urls = Values.IP+"/front_queryUserInfo.action";
		JSONObject jsonObj = new JSONObject();
		try {
			// Only the caller's login name is sent; the body is the JSON text of this one-field
			// object, posted with UTF-8 as the charset argument.
			jsonObj.put("loginname", loginname);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, jsonObj.toString(),"UTF-8");
			Utilss.logStr("login result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("log error" + e.getMessage());
		}
		// Reached both when checkStringValue rejects the body and after any exception, so callers
		// cannot tell a network error from an unusable reply.
		return "";
	}

	//添加流水号
	public static String getStreamNum(Context context) {
		String urls = Values.IP+"/front_genseqv2.action";

		try {
			JSONObject jsonObj = new JSONObject();
			// The app id is the process name reported by Utilss.getAppProcessName, not a value
			// passed in by the caller.
			jsonObj.put("appid", com.velratix.toolss.Utilss.getAppProcessName(context));
			// The remaining fields come from the shared static ProcessValues; appType and subType
			// are the values createInit and createDownLoadId2Copy store, so calling this before
			// either of them sends whatever those fields held earlier.
			jsonObj.put("authmodel", ProcessValues.authmodel);
			jsonObj.put("loginname", ProcessValues.loginName);
			jsonObj.put("apptype", ProcessValues.appType);
			jsonObj.put("subtype", ProcessValues.subType);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, jsonObj.toString(),"UTF-8");
			// Both log lines run only after the post returns, so a request that throws is logged
			// only through the catch below.
			Utilss.logStr("getStreamNum  post" +jsonObj.toString() );
			Utilss.logStr("getStreamNum  body" +result );
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error "+e.getMessage());
		}

		return "";
	}



	/**
	 * 获得 实人验证请求    老版本  实人验证
	 */
	public static String verifyRealPeopleSS(Context context,Params params) {

		String urls = Values.IP+"/front_verifyYiTu.action";
		try {
			// LinkedHashMap keeps insertion order, so when the map is iterated the form fields
			// come out in the order they are put here.
			Map<String, String> form = new LinkedHashMap<String, String>();
			// loginname is always the fixed defaultLoginName here, not the caller's login name.
			form.put("loginname",defaultLoginName);
			form.put("streamNumber", params.getStreamNumber());
			form.put("idnum", params.getIdNum());
			form.put("idname", params.getIdName());
			form.put("idcheck", params.getIdcheck());
			form.put("picture",params.getPicture());
			form.put("verification",params.getVerifycation());
			form.put("validFrom", params.getDateStart());
			form.put("validEnd", params.getDateEnd());
			// The returned object is cast to HttpURLConnection and getInputStream performs the
			// read; an HTTP error status makes getInputStream throw, which lands in the catch and
			// yields an empty string.
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequestWithCer(context, urls, form, null);
			InputStream inStream = conn.getInputStream();
			String result = Utilss.getHttpReturnData(inStream);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	/**
	 * 获得 实人验证请求    老版本  实人验证
	 */
	public static String verifyRealPeople(Context context,Params params) {

		String urls = Values.IP+"/front_verify.action";
		try {
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("loginname",defaultLoginName);
			form.put("streamNumber", params.getStreamNumber());
			form.put("idnum", params.getIdNum());
			form.put("idname", params.getIdName());
			// Unlike verifyRealPeopleSS, idcheck and verification are sent as empty strings
			// whatever params holds, and the target is front_verify.action rather than
			// front_verifyYiTu.action.
			form.put("idcheck", "");
			form.put("picture",params.getPicture());
			form.put("verification","");
			form.put("validFrom", params.getDateStart());
			form.put("validEnd", params.getDateEnd());
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequestWithCer(context, urls, form, null);
			InputStream inStream = conn.getInputStream();
			String result = Utilss.getHttpReturnData(inStream);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//OCR + 人证比对
	public static String verifyRealName(Context context,Map<String, String> map) {
		String urls = Values.IP+"/front_verify.action";
		try {
			// The caller's map is sent as the form unchanged, so the caller must supply every
			// field the endpoint needs, including loginname.
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequestWithCer(context, urls, map, null);
			InputStream inStream = conn.getInputStream();
			String result = Utilss.getHttpReturnData(inStream);
			Utilss.logStr("getStreamNum result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//OCR+人证比对
	public static String verifyRealNameYT(Context context,Map<String, String> map) {
		// Identical to verifyRealName except for the front_verifyYiTu.action endpoint.
		String urls = Values.IP+"/front_verifyYiTu.action";
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequestWithCer(context, urls, map, null);
			InputStream inStream = conn.getInputStream();
			String result = Utilss.getHttpReturnData(inStream);
			Utilss.logStr("getStreamNum result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//四要素/三要素核验
	public static String checkUserCardInfo(Context context,String loginname,String username,String idcard,String safetype) {
		String urls = Values.IP+"/front_checkUserCardInfo.action";
		try {
			JSONObject json = new JSONObject();
			// Sends four string fields as given; safetype is passed straight through and nothing
			// here branches on it.
			json.put("loginname",loginname);
			json.put("username",username);
			json.put("idcard", idcard);
			json.put("safetype", safetype);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			Utilss.logStr("checkAuth send:" + json.toString());
			Utilss.logStr("checkAuth result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("checkAuth error" +e.getMessage());
		}
		return "";
	}

	//实名校验+人脸比对
	public static String checkAuth(Context context,String loginname,String username,String idcard,String safetype,String photo) {
		String urls = Values.IP+"/front_checkAuth.action";
		try {
			JSONObject json = new JSONObject();
			json.put("loginname",loginname);
			json.put("username",username);
			json.put("idcard", idcard);
			json.put("safetype", safetype);
			// Adds the photo string to the same four fields that checkUserCardInfo sends.
			json.put("photo", photo);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			Utilss.logStr("checkAuth send:" + json.toString());
			Utilss.logStr("checkAuth result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("checkAuth error" +e.getMessage());
		}
		return "";
	}

	//实名校验+人脸比对
	public static String checkAuthYT(Context context,String loginname,String username,String idcard,String safetype,String photo) {
		// The body is built exactly as in checkAuth; only the endpoint differs.
		String urls = Values.IP+"/front_checkAuthYiTu.action";
		try {
			JSONObject json = new JSONObject();
			json.put("loginname",loginname);
			json.put("username",username);
			json.put("idcard", idcard);
			json.put("safetype", safetype);
			json.put("photo", photo);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			Utilss.logStr("checkAuth send:" + json.toString());
			Utilss.logStr("checkAuth result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("checkAuth error" +e.getMessage());
		}
		return "";
	}


	//仅校验实名
	public static String queryCheckRecord(Context context,String loginname,String safetype,String idcard) {
		String urls = Values.IP+"/front_queryCheckRecord.action";
		try {
			JSONObject json = new JSONObject();
			// This overload sends idcard and safetype along with loginname to the same endpoint
			// the two-argument overload uses; note that the parameter order is loginname,
			// safetype, idcard.
			json.put("loginname",loginname);
			json.put("idcard", idcard);
			json.put("safetype", safetype);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			Utilss.logStr("checkUserCardInfo send:" + json.toString());
			Utilss.logStr("checkUserCardInfo result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("checkUserCardInfo error" +e.getMessage());
		}
		return "";
	}


	public static String queryCheckRecord(Context context,String loginname) {
		String urls = Values.IP+"/front_queryCheckRecord.action";
		try {
			JSONObject json = new JSONObject();
			// Sends only loginname, leaving idcard and safetype out of the JSON entirely rather
			// than sending them empty.
			json.put("loginname",loginname);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			Utilss.logStr("checkUserCardInfo send:" + json.toString());
			Utilss.logStr("checkUserCardInfo result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("checkUserCardInfo error" +e.getMessage());
		}
		return "";
	}




	/**
	 * 内部方法
	 * @param mobiles       字符串
	 * @return 		手机号码正确
	 */
	public static boolean isMobile(final String mobiles) {
		// TextUtils.isEmpty covers both null and the empty string, so neither reaches the regex.
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// matches() must cover the whole input: exactly 11 digits, the first a 1 and the second a
		// 3, 5 or 8. For example 13812345678 passes, 12812345678 fails on the second digit, and
		// 138123456789 fails for having 12 digits.
		Pattern p = Pattern.compile("[1][358]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	//证件OCR识别
	public static String ocrForid2(Context context,String loginname,String file,String type) {
		// The JSON carries loginname, file and type and is posted to front_checkAuth.action.
		String urls = Values.IP+"/front_checkAuth.action";
		try {
			JSONObject json = new JSONObject();
			json.put("loginname",loginname);
			json.put("file", file);
			json.put("type", type);
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			Utilss.logStr("ocrForid2 send:" + json.toString());
			Utilss.logStr("ocrForid2 result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("checkAuth error" +e.getMessage());
		}
		return "";
	}



	/**
	 * 内部方法
	 * @param result 返回的json字符串
	 * @return  返回流水号
	 */
	public static String parseStreamResult(String result) {
		try {
			// Expects a reply shaped like {"message":{"streamNumber":"X"}}, for which it returns
			// "X".
			JSONTokener jsonTokener = new JSONTokener(result);
			// nextValue returns whatever value the text starts with. A JSON array or bare string
			// makes this cast throw ClassCastException, and empty or malformed input throws
			// JSONException; both are caught and give the empty string.
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			// A missing message object or streamNumber key also throws, so an empty return does
			// not distinguish a failed read from a streamNumber that is itself empty.
			JSONObject message = jsonObject.getJSONObject("message");
			return  message.getString("streamNumber");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 内部方法
	 * @param result   返回的json字符串
	 * @return   返回code 和 message 两个字段
	 */
	public static String[] parseCardWithPeopleResult(String result) {
		// Slots start as null and are filled in order, and parsing stops at the first failure. So
		// {"code":"0"} with no message gives {"0", null}, unparseable text gives {null, null}, and
		// the array itself is never null.
		String[] codeAndMessage = new String[2];
		try {
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			codeAndMessage[0] = jsonObject.getString("code");
			codeAndMessage[1] = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codeAndMessage;
	}


	/**
	 * 获得 人证比对请求
	 */
	public static String verifyRealCard(Context context,Params params) {
		// Each image travels with its own type code: file1 pairs with type1 and file2 with type2,
		// so keep the pairs together if the image sources change.
		String urls = Values.IP+"/front_faceCompare.action";
		try {
			Map<String, String> form = new LinkedHashMap<String, String>();
			form.put("loginname",defaultLoginName);
			form.put("file1", params.getId2Head());
			form.put("type1", "2");
			form.put("file2", params.getLiveData());
			form.put("type2", "3");
			HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendPostRequestWithCer(context, urls, form, null);
			InputStream inStream = conn.getInputStream();
			String result = Utilss.getHttpReturnData(inStream);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//登入
	public static String loginSend(Context context, String loginname, String password) {
		String urls = Values.IP+"/front_login.action";
		Utilss.logStr("请求的url:" + urls);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("loginname", loginname);
			// Only the output of MD5Util.EncoderByMd5 is sent, never the plain password; an
			// exception from the encoder is caught like a network failure and returns the empty
			// string.
			jsonObj.put("password", MD5Util.EncoderByMd5(password));
			String result = HttpRequestUtil.postJsonWithCer(context, urls, jsonObj.toString(),"UTF-8");
			// 日志中不输出密码摘要
			Utilss.logStr("login send:" + loginname);
			Utilss.logStr("login result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("log error" + e.getMessage());
		}
		return "";
	}

	//认证进度
	public static String verifyProcess(Context context,Params params)
	{
		// Sends the full Params verification set plus ProcessValues.idCopy; verifyProcessNormal
		// builds the same object and differs only in endpoint and log tag.
		String urls = Values.IP+"/front_seniorVerify.action";
		try {
			JSONObject json = new JSONObject();
			json.put("appid", params.getAppid());
			json.put("loginname", params.getLoginname());
			json.put("apptype", params.getApptype());
			json.put("subtype", params.getSubtype());

			json.put("streamNumber", params.getStreamNumber());
			json.put("idnum", params.getIdNum());
			json.put("idname", params.getIdName());
			json.put("idcheck", params.getIdcheck());
			json.put("picture",params.getPicture());
			json.put("verification",params.getVerifycation());
			json.put("validFrom", params.getDateStart());
			json.put("validEnd", params.getDateEnd());
			// idcopy comes from shared static state, not from params, so it reflects whatever
			// ProcessValues.idCopy holds when this runs.
			json.put("idcopy", ProcessValues.idCopy);
			com.velratix.toolss.Utilss.logStr("verifyProcessf2");
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//认证进度    新版本实人验证
	public static String verifyProcessNormal(Context context,Params params)
	{
		// Posts the same JSON fields as verifyProcess to front_verify.action, the path
		// verifyRealPeople also posts to, though verifyRealPeople sends a form with the fixed
		// login name.
		String urls = Values.IP+"/front_verify.action";
		try {
			JSONObject json = new JSONObject();
			json.put("appid", params.getAppid());
			json.put("loginname", params.getLoginname());
			json.put("apptype", params.getApptype());
			json.put("subtype", params.getSubtype());

			json.put("streamNumber", params.getStreamNumber());
			json.put("idnum", params.getIdNum());
			json.put("idname", params.getIdName());
			json.put("idcheck", params.getIdcheck());
			json.put("picture",params.getPicture());
			json.put("verification",params.getVerifycation());
			json.put("validFrom", params.getDateStart());
			json.put("validEnd", params.getDateEnd());
			json.put("idcopy", ProcessValues.idCopy);

			com.velratix.toolss.Utilss.logStr("verifyProcessf1");
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//获取预下单
	public static String paySend(Context context,Params params) {

		// Besides the four session fields, sends streamNumber, paytype, fee and tradeNo.
		String urls = Values.IP+"/pay_prePay.action";
		com.velratix.toolss.Utilss.logStr("paySend url:" + urls);
		try {
			JSONObject json = new JSONObject();
			json.put("appid", params.getAppid());
			json.put("loginname", params.getLoginname());
			json.put("apptype", params.getApptype());
			json.put("subtype", params.getSubtype());
			json.put("streamNumber", params.getStreamNumber());
			json.put("paytype", params.getPayType());

			json.put("fee", params.getFee());
			json.put("tradeNo", params.getTradeNo());
			com.velratix.toolss.Utilss.logStr("paySend:" + json.toString());
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//计费完毕,需要支付
	public static String payFee(Context context,Params params) {

		// Sends only the four session fields and streamNumber, with no amount or trade number.
		String urls = Values.IP+"/pay_fee.action";
		com.velratix.toolss.Utilss.logStr("paySend url:" + urls);
		try {
			JSONObject json = new JSONObject();
			json.put("appid", params.getAppid());
			json.put("loginname", params.getLoginname());
			json.put("apptype", params.getApptype());
			json.put("subtype", params.getSubtype());
			json.put("streamNumber", params.getStreamNumber());

			com.velratix.toolss.Utilss.logStr("paySend:" + json.toString());
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}



	/**
	 * APP在支付宝或者微信支付后发起，告知服务端支付成功
	 */
	public static String payReally(Context context,Params params) {
		// Identifies the payment by paytype and tradeNo and sends no streamNumber, unlike paySend
		// and payFee.
		String urls = Values.IP+"/pay_pay.action";

		com.velratix.toolss.Utilss.logStr("pay_pay url:" + urls);
		try {
			JSONObject json = new JSONObject();
			json.put("appid", params.getAppid());
			json.put("loginname", params.getLoginname());
			json.put("apptype", params.getApptype());
			json.put("subtype", params.getSubtype());
			json.put("paytype", params.getPayType());
			json.put("tradeNo", params.getTradeNo());

			com.velratix.toolss.Utilss.logStr("payReally:" + json.toString());
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//初始化信息
	public static String createInit(Context context,Params params) {
		// Stores apptype and subtype in the shared ProcessValues before the request is sent, so
		// they stay set even if the request fails; getStreamNum reads them afterwards.
		ProcessValues.appType=params.getApptype();
		ProcessValues.subType=params.getSubtype();
		String urls = Values.IP+"/front_init.action";

		com.velratix.toolss.Utilss.logStr("createInit url:" + urls);
		try {
			JSONObject json = new JSONObject();
			json.put("appid", params.getAppid());
			json.put("loginname", params.getLoginname());
			json.put("apptype", params.getApptype());
			json.put("subtype", params.getSubtype());

			com.velratix.toolss.Utilss.logStr("createInit:" + json.toString());
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			com.velratix.toolss.Utilss.logStr("createInit result:" + result);
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	public static String createDownLoadId2Copy(Context context,Params params) {
		// Writes the same two shared fields and then reads them back below, so the JSON apptype
		// and subtype match params, while appid and loginname come from the process name and
		// ProcessValues.loginName.
		ProcessValues.appType=params.getApptype();
		ProcessValues.subType=params.getSubtype();
		String urls = Values.IP+"/front_downloadCopy.action";

		com.velratix.toolss.Utilss.logStr("createDownLoadId2Copy url:" + urls);
		try {
			JSONObject json = new JSONObject();

			json.put("appid", com.velratix.toolss.Utilss.getAppProcessName(context));
			json.put("loginname", ProcessValues.loginName);
			json.put("apptype", ProcessValues.appType);
			json.put("subtype", ProcessValues.subType);
			json.put("idnum",params.getIdNum());
			json.put("idname", params.getIdName());
			json.put("validFrom", params.getDateStart());
			json.put("validEnd", params.getDateEnd());
			json.put("rzm", params.getRzm());
			json.put("yxq", params.getYxq());
			com.velratix.toolss.Utilss.logStr("createDownLoadId2Copy:" + json.toString());
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

	//验证码校验
	public static String createGenVerification(Context context,Params params) {
		// Sends only the random string and rzm from params; no session or login fields are
		// included.
		String urls = Values.IP+"/front_genVerification.action";

		com.velratix.toolss.Utilss.logStr("createGenVerification url:" + urls);
		try {
			JSONObject json = new JSONObject();
			json.put("random", params.getRandomStr());
			json.put("rzm", params.getRzm());
			com.velratix.toolss.Utilss.logStr("createGenVerification:" + json.toString());
			String result = HttpRequestUtil.postJsonWithCer(context, urls, json.toString(),"UTF-8");
			if (Utilss.checkStringValue(result)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilss.logStr("getStreamNum error" +e.getMessage());
		}
		return "";
	}

}
