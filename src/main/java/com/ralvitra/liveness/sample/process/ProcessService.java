/*
 * Runs a verification flow of several screens, described by JSON passed in the start intent.
 * onStartCommand clears shared state. parseProcess copies the step string and the per-step detail
 * flags into ProcessValues and other static fields. parseStep then maps each two-character step
 * code to an activity class name and opens the first screen. Later screens move forward or back by
 * sending the two broadcast actions to ProcessReceiver, which walks processList with stepNum;
 * after the last screen it runs ProcessValues.mh.
 */
package com.ralvitra.liveness.sample.process;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.velratix.tools.Values;
import com.velratix.toolss.Utilss;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ProcessService extends Service {

	private ProcessReceiver processReceiver;
	/**
	 * Fully qualified activity class names, one for each recognised step code, in the order the
	 * codes appear in the process string.
	 */
	private List processList = new LinkedList();
	/**
	 * Count of two-character codes in the process string; the receiver treats stepNum equal to
	 * this as past the last screen.
	 */
	private int processNum = 0;
	/**
	 * Index of the processList entry to open on the next forward broadcast.
	 */
	private int stepNum = 0;
	private String processResult;
	private String process;
	private JSONObject detail;
	private String authmodel;

	/**
	 * 两个广播，一个回退，一个下一个流程
	 */

	public ProcessService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the flow runs only through onStartCommand and the broadcasts.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utilss.logStr("onStartCommand");
		try {
			// Clearing first makes a repeated start drop the previous run's list and counters
			// before the new JSON is read.
			reInit();
			processResult = intent.getStringExtra("process");
			Utilss.logStr("processResult:" + processResult);

			// Cleared before parsing, so a parse that fails before its assignment leaves it empty
			// rather than holding the previous run's steps.
			Values.processPage = "";
			// parseProcess must run first, because parseStep reads the process and detail fields
			// it fills.
			parseProcess();
			parseStep();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate, so the step broadcasts stop reaching this
		// instance.
		unregisterReceiver(processReceiver);

		reInit();
	}

	private void reInit() {
		ProcessValues.init();
		processList.clear();

		processNum = 0;
		stepNum = 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerBrocastReceiver();
	}

	/*******************************************************************************************************************
	*           *                                                                                                     *
	*           *                                                                                                     *
	******   广播的操作                                                                                             ***                                                   *
	*           *                                                                                                     *
	*           *                                                                                                     *
	******   **********************************************************************************************************/

	private void registerBrocastReceiver() {

		processReceiver = new ProcessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("brilavex.ver.process");
		filter.addAction("brilavex.ver.process.back");
		// From API 33 a runtime receiver must declare whether it is exported. The flag limits the
		// two step actions to this app's own broadcasts; below it, the manifest's signature
		// permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(processReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(processReceiver, filter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void parseStep() {
		try {
			// Each step is two characters; for example, "p1p2p5" gives processNum 3 and visits
			// offsets 0, 2 and 4.
			processNum = process.length() / 2;
			for (int i = 0; i < process.length();) {
				String step = process.substring(i, i + 2);
				Utilss.logStr("step:" + step + "i:" + i);
				if (step.equals("p1")) {

					processList.add(ProcessValues.realName);
					// 实名

				}
				if (step.equals("p2")) {

					// The p2 detail picks the face check. f1 picks ctidFace with factType ctid. f2
					// picks ytFace with factType yt. Neither also falls back to ctid. If both
					// appear, f1 wins because it is tested first.
					String detailP2 = detail.getString("p2");
					// 真人
					if (detailP2.contains("f1")) {

						// ctid 认证
						ProcessValues.realPeople = ProcessValues.ctidFace;
						processList.add(ProcessValues.realPeople);
						ProcessValues.factType = "ctid";

					} else if (detailP2.contains("f2")) {
						// yt 认证
						ProcessValues.factType = "yt";
						ProcessValues.realPeople = ProcessValues.ytFace;
						processList.add(ProcessValues.realPeople);
					} else {
						ProcessValues.factType = "ctid";
						// 默认设置 ctid 认证
						ProcessValues.realPeople = ProcessValues.ctidFace;
						processList.add(ProcessValues.realPeople);
					}

				}
				if (step.equals("p3")) {
					// 支付
					processList.add(ProcessValues.pay);
				}
				if (step.equals("p4")) {
					// nfc
					processList.add(ProcessValues.nfc);
				}
				if (step.equals("p5")) {
					// 验证码
					processList.add(ProcessValues.Rzm);
				}
				if (step.equals("p6")) {
					// 拍照页面
					processList.add(ProcessValues.cameraPage);
				}
				i = i + 2;
			}

			for (int i = 0; i < processList.size(); i++)
				Utilss.logStr("processList:" + processList.get(i).toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 解析完流程之后，就启动界面
		startActivity();
		// After the first screen starts, stepNum is 1, so the next "brilavex.ver.process" broadcast
		// opens entry 1.
		stepNum++;
	}

	private void parseProcess() {
		try {
			// The expected shape is an object with code and a message object holding process,
			// detail and authmodel. A missing key throws, is caught below, and skips the remaining
			// assignments.
			JSONObject processObject = (JSONObject) new JSONTokener(
					processResult).nextValue();
			String code = processObject.getString("code");
			JSONObject message = processObject.getJSONObject("message");
			process = message.getString("process");
			detail = message.getJSONObject("detail");
			authmodel = message.getString("authmodel");
			ProcessValues.authmodel = authmodel;
			Values.processPage = process;

			// 判断实名

			StringBuffer realNameString = new StringBuffer();

			// 接下来判断哪些有p1

			if (process.contains("p1")) {

				// 如果有p1这个步骤，接下来判断
				String p1 = detail.getString("p1");
				// Builds the real-name mode string. For example, p1 detail "f3f4s1" gives
				// "ocrtwounedit": f3 adds ocr, the absent f2 adds two and f4 adds unedit. The s1
				// also marks sendData_realName.
				if (p1.contains("f3"))
				{
					// ocr
					realNameString.append("ocr");
				}
				if (!p1.contains("f2"))
				{
					realNameString.append("two");
				}

				if (p1.contains("f4"))
				{
					realNameString.append("unedit");
				}

				if (p1.contains("s1")) {
					ProcessValues.sendData_realName = "s1";
				}
			}

			// 真人
			if (process.contains("p2")) {

				String p2String = detail.getString("p2");
				if (p2String.contains("s1")) {
					ProcessValues.sendData_realPeople = "s1";
				}
			}
			// nfc
			if (process.contains("p4")) {

				String p4 = detail.getString("p4");
				if (p4.contains("s1")) {
					ProcessValues.sendData_Nfc = "s1";
				}
			}

			if (process.contains("p5")) {
				String p5 = detail.getString("p5");
				if (p5.contains("s1")) {
					ProcessValues.sendData_yzm = "s1";
				}
			}

			if (process.contains("p6")) {
				String p6 = detail.getString("p6");
				if (p6.contains("s1")) {
					ProcessValues.sendData_cameraPage = "s1";
				}
			}
			// Written even when process has no p1, in which case nothing was appended.
			com.velratix.bean.Values.realNameStep = realNameString
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startActivity() {
		// Called once after parsing, while stepNum is still 0, so this opens the first entry.
		startProcessActivity(processList.get(stepNum).toString());
	}

	private void startProcessActivity(String className) {
		try {
			Utilss.logStr("activityName:" + className);
			// Step entries are class names, so the target is loaded by reflection; a name that
			// fails to load throws and is only logged.
			Class<?> cls = Class.forName(className);
			Intent intent = new Intent(ProcessService.this, cls);
			// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class ProcessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("brilavex.ver.process")) {
				try {

					String currentactivity = intent
							.getStringExtra("currentactivity");

					// Trace for "p1p2": the start opens entry 0 and leaves stepNum at 1. The first
					// broadcast opens entry 1 and sets stepNum to 2. The second finds stepNum
					// equal to processNum and runs the final handler.
					if (stepNum < processNum) {
						startProcessActivity(processList.get(stepNum)
								.toString());

						Utilss.logStr("启动下一个："
								+ processList.get(stepNum).toString());
						stepNum++;
					} else if (stepNum == processNum) {
						// 最后一个界面了
						Utilss.logStr("最后一个界面，回调结果");
						// The final step hands the shared callback to the shared handler and
						// executes it; both come from ProcessValues and are set outside this
						// class.
						ProcessValues.mh
								.setCallBack(ProcessValues.callBack);
						ProcessValues.mh.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else if (intent.getAction().equals("brilavex.ver.process.back")) {
				// 回退: the step finished itself, so the previous step opens again
				stepNum--;
				// For example, stepNum 3 becomes 2 and entry 1 opens; once stepNum falls to 0, no
				// screen is started.
				if (stepNum > 0) {
					startProcessActivity(processList.get(stepNum - 1).toString());
				}
				Utilss.logStr("回退界面："
						+ processList.get(stepNum).toString());
			}
		}

	}

	/**
	 * Broadcasts a result under the given action, with the code and message in the extras
	 * "resultCode" and "resuleMessage".
	 */
	public void sendMessage(String action, String responseCode,
			String responeMessage) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("resultCode", responseCode);
		intent.putExtra("resuleMessage", responeMessage);
		sendBroadcast(intent);
	}

}
