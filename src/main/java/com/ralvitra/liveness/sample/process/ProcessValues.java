/*
 * Holds static state shared by ProcessService and the step screens: per-run flags set while
 * parsing, identity and payment values, the activity class names the service opens, and the two
 * broadcast actions its receiver listens for. init clears only part of this state between runs, so
 * the other fields keep their values until they are assigned again.
 */
package com.ralvitra.liveness.sample.process;

import com.brilavex.verprocess.Settings;

import com.ralvitra.liveness.sample.processimp.CallBackInterface;
import com.ralvitra.liveness.sample.processimp.MessageHandler;

public class ProcessValues {

	public static String authmodel = "";
	public static String verifycation = "";
	/**
	 * Each sendData flag is set to "s1" by ProcessService when that step's detail contains s1.
	 */
	public static String sendData_realName = "";
	public static String sendData_realPeople = "";
	public static String sendData_yzm = "";
	public static String sendData_Nfc = "";
	public static String sendData_cameraPage = "";

	public static String sendData_result = "";
	public static String idName = "";
	public static String idNum = "";
	public static String pic = "";
	public static String idData = "";
	public static boolean CHECK_BOX;
	public static String idCopy = "";
	public static String appType = "SSDZ";
	public static String subType = "SSDZ_SMRZ";
	public static String loginName = "";
	public static String streamNumber = "";
	// 以下是定义支付基本参数
	public static final String WECHAT_ID = "WECHAT_APP_ID_PLACEHOLDER";
	public static String payType = "";
	public static String startDate = "";
	public static String endDate = "";
	public static String tradeNo = "";
	public static String tradeNoOur = "";
	public static String fee = "";
	public static String randomData = "";

	/**
	 * Read from Settings under "process.url", with a built-in fallback when the key is absent.
	 */
	public static String url = Settings.get("process.url", "https://203.0.113.1:6443/");
	/**
	 * The trailing dot lets the names below join into fully qualified class names that
	 * Class.forName can load.
	 */
	public static String packageName = "com.ralvitra.liveness.sample.process."; 
	public static String realName = packageName + "RealNameActivity";
	public static String result = packageName + "InternetCerActivity";
	/**
	 * ProcessService overwrites this with ctidFace or ytFace, depending on the p2 detail.
	 */
	public static String realPeople = packageName
			+ "SampleLivenessActivity";
	public static String nfc = packageName + "NFCActivity";
	public static String Rzm = packageName + "RzmActivity";
	public static String pay = "com.brilavex.verprocess.wxapi.WXPayEntryActivity";
	public static String ytFace = packageName + "SampleLivenessActivity";
	public static String ctidFace = "com.rendavan.activity.SilentLivenessOldActivity";
	public static String cameraPage = packageName + "CameraActivity";

	/**
	 * Set by ProcessService to "ctid" or "yt", alongside the choice of realPeople.
	 */
	public static String factType = "ctid";

	public static MessageHandler mh;

	public static CallBackInterface callBack;

	// 动作接收
	public static String action_back = "brilavex.ver.process.back";
	public static String action_front = "brilavex.ver.process";

	// 加载框的内容
	public static String ocrHint = "正在解析,请稍候...";
	public static String rlNameRzHint = "正在认证,请稍候...";
	public static String rlPeopleHint = "正在比对,请稍候...";
	public static String paySend = "正在发起支付,请稍候...";
	public static String payReally = "正在确认支付,请稍候...";
	public static String payGetFee = "正在获取支付金额,请稍候...";
	public static String nfcRzHint = "正在认证,请稍候...";
	public static String nfcInit = "正在初始化,请稍候...";

	/**
	 * Clears the identity, flag and date fields. authmodel, factType, sendData_cameraPage, the
	 * trade fields and the class names are left unchanged.
	 */
	public static void init() {
		idName = "";
		idNum = "";
		pic = "";
		idData = "";
		verifycation = "";
		sendData_realName = "";
		sendData_realPeople = "";
		sendData_yzm = "";
		sendData_Nfc = "";
		sendData_result = "";
		startDate = "";
		endDate = "";
		payType = "";
	}

}
