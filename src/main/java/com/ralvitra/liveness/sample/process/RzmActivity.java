/*
 * Runs one step of a verification flow. On start it checks for a .wz file and an .IDX file under
 * the CTID folder on external storage and fetches a stream number and random data from the server.
 * A click on BtnNext takes an 8-character code, combines it with that random data through RZMImpl,
 * joins the .wz bytes with the tail of the .IDX file, and stores both as Base64 in ProcessValues.
 * Then either a chain of worker Runnables runs (stream number, then server verification data, then
 * a real-person check, then parseResult) or a single verification request runs. Each worker thread
 * reports to mHandler, which dismisses the progress dialog and then shows an alert, finishes, or
 * broadcasts the next step.
 */
package com.ralvitra.liveness.sample.process;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lannenex.impl.RZMImpl;
import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.utils.SSUtil;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Worker Runnables write the shared String fields below and post message codes; the two Handlers
 * read them back on the thread that created the activity.
 */
public class RzmActivity extends BaseActivity {

	private RelativeLayout btn_back;
	private EditText et_yzm;
	/**
	 * Filled by runGetStreamNumInit at start and again by runGetStreamNum in the s1 path; later
	 * copied into ProcessValues.streamNumber.
	 */
	private String streamNumber = "";
	private AlertDialog.Builder alertDialog;
	/**
	 * Random data from the server; BtnNext reads it as the input to RZM_ShuRu, so it is empty if
	 * the initial fetch has not finished or failed.
	 */
	private String randomData = "";
	/**
	 * First holds the Base64 RZMImpl output from BtnNext, then is overwritten with the server's
	 * verification data once a verification request returns code "0".
	 */
	private String rzmData = "";
	private String streamResult = "";

	/**
	 * Written on a worker thread by runRealResult and read by mHandler only after SUCCESS_PARSE is
	 * posted, so the write comes before the read.
	 */
	private String realResult = "";

	ProgressDialog myDialog;

	/**
	 * Message codes for mHandler; SUCCESS_GENVERIFICATION and ERROR_GENVERIFICATION use 256 and
	 * 257 so they do not clash with 1 to 5.
	 */
	private static final int ERROR = 1;
	private static final int SUCCESS_PARSE = 2;
	private static final int ERROR_PARSE = 3;
	private static final int ERROR_SIGNTYPE = 4;
	private static final int SUCCESS_SIGNTYPE = 5;

	/**
	 * Only message the second handler handles; its single effect is dismissing the start-up
	 * dialog.
	 */
	private final int GETID2DATA = 0;

	public static final int SUCCESS_GENVERIFICATION = 256;
	public static final int ERROR_GENVERIFICATION = 257;

	private File path;
	private File[] files;
	/**
	 * Folder holding the .wz and .IDX files; BtnNext rebuilds the same path from sdRootPath.
	 */
	String wzPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CTID/";
	private String sdRootPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private String wzFilePath, idxFilePath;

	private String genVerificationResult = "";
	private String verificationResultServer = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rzm);
		initWidgets();
		alertDialog = new AlertDialog.Builder(this);

		// The start-up fetch only runs when both files are present; otherwise alertSave offers to
		// close the screen.
		if (isHaveWzAndIdx()) {
			SSUtil.showDig(ProcessValues.nfcInit, RzmActivity.this);
			new Thread(runGetStreamNumInit).start();
		} else {
			alertSave("提示", "请先到设置中下载网证");
		}
	}

	/*
	 * 初始化控件
	 */
	private void initWidgets() {
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new BtnBack());
		et_yzm = (EditText) findViewById(R.id.et_yzm);
	}

	/*
	 * 判断是否存在wz和idx文件
	 */
	private boolean isHaveWzAndIdx() {
		// Clears both names first so a leftover value from an earlier scan cannot count as found.
		boolean result = false;
		try {
			wzFilePath = "";
			idxFilePath = "";
			path = new File(wzPath);
			if (path.exists() == false) {
				return false;
			}
			files = path.listFiles();
			getFileName(files);
			getIdxFileName(files);
			// Both names must have been set by the scans; a missing folder, an I/O error or either
			// suffix absent gives false.
			if (wzFilePath == "" || idxFilePath == "") {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Click handler: validates the code, builds the RZM data and the combined file bytes on the UI
	 * thread, then starts the network work on a new thread.
	 */
	public void BtnNext(View v) {
		String strYzm = et_yzm.getText().toString().trim();

		path = new File(wzPath);
		files = path.listFiles();
		getFileName(files);

		// 判断验证码合法性，目前为不为空以及8位
		if (strYzm.length() != 8) {
			alertText("", "验证码位数不正确,请填写八位验证码");
		} else if (Utilss.checkStringValue(strYzm) && strYzm.length() == 8) {
			Utilss.logStr("rzmactivity randomData:" + randomData);
			byte[] random = Utilss.hexStringToByteArray(randomData);
			// The random byte count is passed to RZM_ShuRu as a short, so it is cast down from the
			// array length.
			short randomlen = (short) random.length;
			// 生成验证数据
			RZMImpl rzm = new RZMImpl();
			byte[] rzmResult = rzm.RZM_ShuRu(randomlen, random, strYzm.getBytes());

			rzmData = Base64.encodeToString(rzmResult, Base64.NO_WRAP);
			ProcessValues.verifycation = rzmData;
			Utilss.logStr("4.4 RzmResult:"
					+ Utilss.toHexStringNoSpace(rzmResult, rzmResult.length));
			Utilss.logStr("rzmData 4.4 rzmData:" + rzmData);

			// 获取网证文件
			try {
				// 读取idx文件,前67字节为wz文件名
				getIdxFileName(new File(sdRootPath + "/CTID/").listFiles());
				Utilss.logStr("idxFilePath:" + idxFilePath);
				File fileIDX = new File(sdRootPath + "/CTID/" + idxFilePath);
				FileInputStream in = new FileInputStream(fileIDX);
				byte[] fileIDXBytes = new byte[in.available()];
				in.read(fileIDXBytes);
				in.close();
				String fileIdxStr = new String(fileIDXBytes);
				// The .IDX content is a 67-character wz file name followed by extra data; the name
				// is cut by characters while the copies below cut by bytes, so the two agree only
				// when the first 67 bytes decode to one character each.
				String fileName = fileIdxStr.substring(0, 67);
				String finalStrIdx = fileIdxStr.substring(67,
						fileIdxStr.length());
				Utilss.logStr("wzName:" + fileName);
				Utilss.logStr("finalStrIdx:" + finalStrIdx);
				Utilss.logStr("fileIdxStr:" + fileIdxStr);

				// 读取WZ文件
				File file = new File(sdRootPath + "/CTID/" + fileName);
				FileInputStream inWz = new FileInputStream(file);
				byte[] fileWZBytes = new byte[inWz.available()];
				inWz.read(fileWZBytes);
				inWz.close();

				// Result is the whole .wz file followed by the .IDX bytes after offset 67; e.g. a
				// 100-byte .IDX and a 500-byte .wz give 533 bytes, with .IDX bytes 67 to 99 placed
				// at 500 to 532.
				byte[] finalFileBytes = new byte[fileIDXBytes.length
						+ fileWZBytes.length - 67];

				System.arraycopy(fileWZBytes, 0, finalFileBytes, 0,
						fileWZBytes.length);
				System.arraycopy(fileIDXBytes, 67, finalFileBytes,
						fileWZBytes.length, fileIDXBytes.length - 67);

				ProcessValues.idCopy = Base64.encodeToString(finalFileBytes,
						Base64.NO_WRAP);

			} catch (Exception e) {
				// Any read failure is only logged, so the flow below still runs and
				// ProcessValues.idCopy keeps whatever it held before.
				Utilss.logStr("Exception:" + e.getMessage());
			}

			// s1: 先获取流水号及验证数据,再提交认证;否则只获取验证数据
			if (ProcessValues.sendData_yzm.equals("s1")) {
				SSUtil.showDig("正在认证,请稍候", RzmActivity.this);
				new Thread(runGetStreamNum).start();
			} else {
				SSUtil.showDig("正在获取数据,请稍候", RzmActivity.this);
				new Thread(runGenVerificationNormal).start();
			}
		}
	}

	// 获取流水号及随机数
	Runnable runGetStreamNum = new Runnable() {
		// First link of the s1 chain: stores the new stream number and random data, then starts
		// runGenVerification, so that Runnable sees the values set here.
		public void run() {
			try {
				streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
				if (Utilss.checkStringValue(streamResult)) {
					JSONObject jsonObjectCode = (JSONObject) new JSONTokener(
							streamResult).nextValue();
					String code = jsonObjectCode.getString("code");
					JSONObject jsonObjectMsg = jsonObjectCode
							.getJSONObject("message");
					streamNumber = jsonObjectMsg.getString("streamNumber");
					randomData = jsonObjectMsg.getString("randomData");
					if (Utilss.checkStringValue(streamResult)) {
						Utilss.logStr("streamNumber:" + streamNumber);
						ProcessValues.streamNumber = streamNumber;
						new Thread(runGenVerification).start();
					} else {
						mHandler.sendEmptyMessage(ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	};

	/*
	 * 获取服务器验证数据信息,成功后提交认证
	 */
	Runnable runGenVerification = new Runnable() {

		// Sends the entered code and the current randomData; on code "0" with a non-empty message
		// it replaces the verification data and starts runRealResult.
		public void run() {
			try {
				Params params = new Params();
				params.setRzm(Utilss.getEtValue(et_yzm));
				params.setRandomStr(randomData);
				// 得到服务器返回结果数据
				genVerificationResult = HttpSendUtil.createGenVerification(
						getApplicationContext(), params);
				if (Utilss.checkStringValue(genVerificationResult)) {
					JSONObject jsonObjectCode = (JSONObject) new JSONTokener(
							genVerificationResult).nextValue();
					String code = jsonObjectCode.getString("code");
					verificationResultServer = jsonObjectCode
							.getString("message");

					if (Utilss.checkStringValue(verificationResultServer)
							&& code.equals("0")) {
						Utilss.logStr("verificationResultServer:"
								+ verificationResultServer);
						ProcessValues.streamNumber = streamNumber;
						// The server message is turned into bytes by hexStringToByteArray and
						// stored Base64 without line breaks, replacing the RZMImpl result computed
						// in BtnNext.
						rzmData = Base64.encodeToString(
								Utilss.hexStringToByteArray(verificationResultServer),
								Base64.NO_WRAP);
						ProcessValues.verifycation = rzmData;
						// 接着发实人信息
						new Thread(runRealResult).start();
					} else {
						// A reply that parses but lacks code "0" or a message takes the
						// GENVERIFICATION error path, which closes the screen; an empty reply or
						// an exception only alerts.
						mHandler.sendEmptyMessage(ERROR_GENVERIFICATION);
					}
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	};
	/*
	 * 获取服务器验证数据信息,成功后进入下一步
	 */
	Runnable runGenVerificationNormal = new Runnable() {

		// Same request as runGenVerification, but success posts SUCCESS_GENVERIFICATION so
		// mHandler moves to the next step instead of submitting.
		public void run() {
			try {
				Params params = new Params();
				params.setRzm(Utilss.getEtValue(et_yzm));
				params.setRandomStr(randomData);
				// 得到服务器返回结果数据
				genVerificationResult = HttpSendUtil.createGenVerification(
						getApplicationContext(), params);
				if (Utilss.checkStringValue(genVerificationResult)) {
					JSONObject jsonObjectCode = (JSONObject) new JSONTokener(
							genVerificationResult).nextValue();
					String code = jsonObjectCode.getString("code");
					verificationResultServer = jsonObjectCode
							.getString("message");

					if (Utilss.checkStringValue(verificationResultServer)
							&& code.equals("0")) {
						Utilss.logStr("verificationResultServer:"
								+ verificationResultServer);
						Utilss.logStr("byte 161");

						rzmData = Base64
								.encodeToString(Utilss
										.hexStringToByteArray(verificationResultServer),
										Base64.NO_WRAP);
						ProcessValues.verifycation = rzmData;

						Utilss.logStr("server rzmData:" + rzmData);
						// 进入下一步
						mHandler.sendEmptyMessage(SUCCESS_GENVERIFICATION);
					} else {
						mHandler.sendEmptyMessage(ERROR_GENVERIFICATION);
					}
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	};

	/*
	 * 接口Handler
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the progress dialog, whatever its code.
			SSUtil.disDig();
			switch (msg.what) {
			case SUCCESS_GENVERIFICATION: {
				Utilss.logStr("SUCCESS_GENVERIFICATION");
				sendNextWithFinish();
				break;
			}
			case ERROR_GENVERIFICATION: {
				Utilss.showToast(getApplicationContext(), "数据获取失败,请重试");
				// The toast uses the application context so it can still show after finish().
				finish();
				break;
			}

			case ERROR: {
				alertText("", "请检查网络连接");
				break;
			}

			case SUCCESS_PARSE: {
				// Parsing runs here on the Handler's thread, so alertText and sendNextWithFinish
				// inside parseResult run there too.
				parseResult(realResult);
				break;
			}

			case ERROR_SIGNTYPE: {
				Utilss.showToast(getApplicationContext(), "请检查网络");
				break;
			}

			case SUCCESS_SIGNTYPE: {
				// Expects the Message to carry a Bundle holding an "error" string to show.
				Utilss.showToast(getApplicationContext(),
						msg.getData().getString("error"));
				break;
			}

			case ERROR_PARSE: {
				alertText("", "解析服务器返回数据失败");
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 实人返回信息
	 */
	Runnable runRealResult = new Runnable() {

		public void run() {
			try {
				// The request parameters come from Utilss.getParams; ProcessValues.factType "yt"
				// picks verifyProcess, and any other value picks verifyProcessNormal.
				Params params = Utilss.getParams(RzmActivity.this);
				// 得到服务器返回结果数据
				if (ProcessValues.factType.equals("yt")) {
					realResult = HttpSendUtil.verifyProcess(
							getApplicationContext(), params);
				} else {
					realResult = HttpSendUtil.verifyProcessNormal(
							getApplicationContext(), params);
				}

				Utilss.logStr("realNameResult:" + realResult);
				if (Utilss.checkStringValue(realResult)) {
					mHandler.sendEmptyMessage(SUCCESS_PARSE);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	};

	/*
	 * 实人返回信息处理
	 */
	private void parseResult(String result) {
		// Two levels of code are read: the outer code must be "0" to proceed, and the inner
		// message code decides whether verResult is success or fail.
		try {
			JSONObject jsonObj = (JSONObject) new JSONTokener(result)
					.nextValue();
			String code = jsonObj.getString("code");
			if (code.equals("0")) {
				JSONObject jsonObjectMsg = jsonObj.getJSONObject("message");
				String verCode = jsonObjectMsg.getString("code");
				ProcessValues.tradeNoOur = jsonObjectMsg.getString("tradeNo");
				if (verCode.equals("0")) {
					UserInfoValues.verResult = "success";
				} else {
					UserInfoValues.verResult = "fail";
				}
				// finish() only schedules teardown, so the verResultInfo assignment below still
				// runs in this call.
				sendNextWithFinish();
				UserInfoValues.verResultInfo = jsonObjectMsg
						.getString("message");
			} else {
				// A non-zero outer code shows the server's message and keeps the screen open.
				alertText("", jsonObj.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed reply or missing key goes back through mHandler as ERROR_PARSE.
			mHandler.sendEmptyMessage(ERROR_PARSE);
		}
	}

	/*
	 * 初始化时获取流水号及随机数
	 */
	Runnable runGetStreamNumInit = new Runnable() {

		// Unlike runGetStreamNum, this also copies randomData into ProcessValues and only
		// dismisses the dialog on success.
		public void run() {
			try {
				String SS_getStreamNumberResult = HttpSendUtil
						.getStreamNum(getApplicationContext());
				Utilss.logStr("nfc streamResult:" + SS_getStreamNumberResult);
				// 得到服务器返回结果数据
				if (Utilss.checkStringValue(SS_getStreamNumberResult)) {
					JSONObject jsonObjectCode = (JSONObject) new JSONTokener(
							SS_getStreamNumberResult).nextValue();
					String code = jsonObjectCode.getString("code");
					JSONObject jsonObjectMsg = jsonObjectCode
							.getJSONObject("message");
					streamNumber = jsonObjectMsg.getString("streamNumber");
					ProcessValues.streamNumber = streamNumber;
					randomData = jsonObjectMsg.getString("randomData");
					ProcessValues.randomData = randomData;
					if (Utilss.checkStringValue(SS_getStreamNumberResult)) {
						Utilss.logStr("streamNumber:" + streamNumber
								+ "\nrandom:" + randomData);
						handler.sendEmptyMessage(GETID2DATA);
					} else {
						mHandler.sendEmptyMessage(ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	};

	/**
	 * Bound to the creating thread's looper; the GETID2DATA case only dismisses the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETID2DATA:
				SSUtil.disDig();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back broadcasts the back action for this step before finishing, and still passes the key
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMessage("brilavex.ver.process.back", ProcessValues.Rzm, 0);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 弹出对话框
	 */
	private void alertText(final String title, final String message) {
		// Posted to the UI thread so worker code can call it; the shared builder is reused, so
		// each call overwrites the title, message and button.
		this.runOnUiThread(new Runnable() {
			public void run() {
				alertDialog.setTitle(title).setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * Same back broadcast and finish as the hardware back key.
	 */
	class BtnBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendMessage("brilavex.ver.process.back", ProcessValues.Rzm, 0);
			finish();
		}
	}

	/**
	 * Broadcasts the step name and status so a receiver elsewhere can move the process on or back.
	 */
	public void sendMessage(String action, String currentactivity, int status) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("currentactivity", currentactivity);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	private void sendNext() {
		sendMessage("brilavex.ver.process", ProcessValues.Rzm, 0);
	}

	/**
	 * Reports this step as done with status 0 and closes the screen.
	 */
	private void sendNextWithFinish() {
		sendMessage("brilavex.ver.process", ProcessValues.Rzm, 0);
		finish();
	}

	/**
	 * Walks the tree depth-first and keeps only the bare name of the last .wz file it visits;
	 * listFiles gives no order, so with several matches any one may win.
	 */
	private void getFileName(File[] files) {
		if (files != null) {// 先判断目录是否为空，否则会报空指针
			for (File file : files) {
				if (file.isDirectory()) {
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					if (fileName.endsWith(".wz")) {
						wzFilePath = fileName;
					}
				}
			}
		}
	}

	/**
	 * Same walk as getFileName for names ending in ".IDX"; the suffix check is case-sensitive.
	 */
	private void getIdxFileName(File[] files) {
		if (files != null) {// 先判断目录是否为空，否则会报空指针
			for (File file : files) {
				if (file.isDirectory()) {
					getIdxFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					if (fileName.endsWith(".IDX")) {
						idxFilePath = fileName;
					}
				}
			}
		}
	}

	/*
	 * 弹出对话框
	 */
	private void alertSave(final String title, final String message) {
		// The positive button closes the screen; the negative button only dismisses the dialog and
		// leaves the activity open without data.
		this.runOnUiThread(new Runnable() {
			public void run() {
				alertDialog.setTitle(title).setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
	}

}
