/*
 * Runs the liveness check once the detection SDK has started. On success it stores the Base64
 * package in ProcessValues.pic and then takes one of two paths. One path broadcasts the result at
 * once. The other runs a chain of background network calls (stream number, then verification)
 * whose replies reach the main thread through mHandler. Failures lead to
 * SampleUnusualResultActivity or a toast. Field values written by worker threads, such as
 * streamNumber and cardWithPeopleResult, are read later by handlers or by CheckImagePackage.
 */
package com.ralvitra.liveness.sample.process;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.OliveappFaceInfo;
import com.oliveapp.libcommon.utility.LogUtil;
import com.velratix.bean.UserInfoValues;
import com.velratix.bean.Values;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.SampleUnusualResultActivity;
import com.ralvitra.liveness.sample.liveness.LiveResultActivity;
import com.ralvitra.liveness.sample.liveness.view_controller.LivenessDetectionMainActivity;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.ralvitra.liveness.sample.utils.SSValues;

import java.io.InputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LivenessActivity extends LivenessDetectionMainActivity {
	public static final String TAG = "LivenessActivity";

	private ProgressDialog mProgressDialog;
	ProgressDialog myDialog;
	/** 保存人证合一的数据包 */
	private byte[] mPackageByteArray;

	/**
	 * Both fields are written on worker threads and read later; streamResult starts null and
	 * cardWithPeopleResult starts empty.
	 */
	private String streamResult,cardWithPeopleResult="";
	/**
	 * Message code that runIsCardWithPeople posts and that the SUCCESS_CARDWITHPEOPLE case in
	 * mHandler handles.
	 */
	private final int SUCCESS_CARDWITHPEOPLE = 0x22;
	//流次流水号
	private String streamNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onInitializeSucc() {
		super.onInitializeSucc();

		// Starts detection as soon as initialization reports success, so the user takes no extra
		// step.
		super.startVerification();
	}

	@Override
	public void onInitializeFail(Throwable e) {
		super.onInitializeFail(e);

		LogUtil.e(TAG, "无法初始化活体检测...", e);
		Toast.makeText(this, "无法初始化活体检测", Toast.LENGTH_LONG).show();

		// REASON 3 tells the result screen that initialization failed; finish() removes this
		// screen from the back stack.
		Intent intent = new Intent(this, SampleUnusualResultActivity.class);
		intent.putExtra("REASON", 3);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The field is nulled after dismissing, so a later disDlg() call finds nothing and does
		// nothing.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onLivenessSuccess(final OliveappFaceInfo bestFaceInfo) {
		// This one-argument callback hands null frames to the parent's two-argument version and
		// reads the package itself below.
		super.onLivenessSuccess(null, bestFaceInfo);

		LivenessDetectionFrames livenessDetectionPackage = getLivenessDetectionPackage();
		mPackageByteArray = livenessDetectionPackage.verificationData;
		// NO_WRAP keeps the Base64 text on one line; the value is shared through ProcessValues so
		// later steps can send it.
		ProcessValues.pic = Base64.encodeToString(
				mPackageByteArray, Base64.NO_WRAP);
		// "s1" selects the networked path; any other value broadcasts action_front with realPeople
		// and status 0 straight away.
		if (ProcessValues.sendData_realPeople.equals("s1")) {
			SSUtil.showDig(ProcessValues.rlNameRzHint,
					LivenessActivity.this);
			// The network chain runs off the main thread; results come back only as mHandler
			// messages.
			new Thread(runGetStreamNum).start();
		} else {
			sendMessage(ProcessValues.action_front,
					ProcessValues.realPeople,
					0);
		}
	}
	/**
	 * Sends id2Head and the live package to verifyRealCard, then posts SUCCESS_CARDWITHPEOPLE. An
	 * exception is only printed, so mHandler gets no message in that case.
	 */
	Runnable runIsCardWithPeople = new Runnable() {
		public void run() {
			try {
				LivenessDetectionFrames livenessDetectionPackage = getLivenessDetectionPackage();
				mPackageByteArray = livenessDetectionPackage.verificationData;
				Params params = new Params();
				params.setId2Head(SSValues.id2Head);
				params.setLiveData(Base64.encodeToString(
						mPackageByteArray, Base64.NO_WRAP));
				cardWithPeopleResult = HttpSendUtil.verifyRealCard(
						getApplicationContext(), params);
				mHandler.sendEmptyMessage(SUCCESS_CARDWITHPEOPLE);
				Log.e("result","result card with people:"+cardWithPeopleResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void disDlg(){
		if (mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private String realPeopleResult = "";
	/**
	 * Posts 2 when the reply passes checkStringValue and 1 otherwise; 2 hands the step on.
	 */
	Runnable runRealPeople = new Runnable() {
		public void run() {
			try {
				Params params = Utilss
						.getParams(LivenessActivity.this);
				realPeopleResult = HttpSendUtil
						.verifyProcess(
								getApplicationContext(),
								params);
				Utilss.logStr("realPeopleResult:"+realPeopleResult);
				if (Utilss
						.checkStringValue(realPeopleResult)) {
					mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
				} else {
					mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
			}
		}
	};

	/**
	 * Handles only ERROR_CONNECT. It shows a toast and dismisses mProgressDialog; every other code
	 * falls through to the base handler.
	 */
	Handler networkErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Values.ERROR_CONNECT){
				Toast.makeText(LivenessActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				disDlg();
			}
			super.handleMessage(msg);
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message first closes the SSUtil dialog, whether the step succeeded or failed.
			SSUtil.disDig();
			switch (msg.what) {
				case Values.ERROR_CONNECT:
					myToast("请检查网络连接");
					break;
				case SUCCESS_CARDWITHPEOPLE:
					Log.e("result","SUCCESS_CARDWITHPEOPLE");
					// Index 0 holds the result code and index 1 the detail. When the code is "0",
					// the detail is read as a score.
					String [] cardPeopleResult = HttpSendUtil.parseCardWithPeopleResult(cardWithPeopleResult);
					String result = cardPeopleResult[0];
					String detail = cardPeopleResult[1];
					if (result.equals("0")){
						double score = Double.parseDouble(detail);
						// The check is strict. A score of 0.70 continues to runGetStreamNum, while
						// 0.66 opens LiveResultActivity with the score text.
						if (score>0.66){
							SSUtil.showDig("开始验证",
									LivenessActivity.this);
							new Thread(runGetStreamNum).start();
						}else {
							startResultActivity("人证人像比对不通过,分值："+score);
						}
					}else {
						startResultActivity("人证人像比对失败,失败原因："+detail);
					}
					break;
				case Values.SUCCESS_RESULT:
					// Ends in the same broadcast as the non-"s1" branch of onLivenessSuccess.
					LivenessActivity.this.sendMessage(ProcessValues.action_front, ProcessValues.realPeople, 0);
					break;
				case Values.ERROR_PARSERESULT:
					myToast("解析服务器返回数据失败");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void startResultActivity(String result){
		// This activity is not finished, so it stays under the result screen.
		startActivity(new Intent(LivenessActivity.this,LiveResultActivity.class).putExtra("result",result));
	}

	private void myToast(String text){
		Toast.makeText(LivenessActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Two checks run in turn: first the raw reply, then the parsed stream number. Either failure,
	 * or any exception, posts ERROR_CONNECT, which closes the dialog. On success it chains
	 * runRealPeople on another thread.
	 */
	Runnable runGetStreamNum = new Runnable() {
		public void run() {
			try {
				streamResult = HttpSendUtil
						.getStreamNum(getApplicationContext());
				if (Utilss
						.checkStringValue(streamResult)) {
					streamNumber = HttpSendUtil.parseStreamResult(streamResult);
					// The value is stored in ProcessValues before it is checked, so a failing
					// value is stored too.
					ProcessValues.streamNumber = streamNumber;
					if (Utilss
							.checkStringValue(streamNumber)) {
						new Thread(runRealPeople).start();
					} else {
						mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
					}
				} else {
					mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
			}
		}
	};


	@Override
	public void onLivenessFail(final int failedReason, LivenessDetectionFrames livenessDetectionFrames) {
		super.onLivenessFail(failedReason, livenessDetectionFrames);
		Handler handler = new Handler();
		// Posting defers the screen switch until the parent's failure handling has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LivenessActivity.this, SampleUnusualResultActivity.class);
				// failedReason 4 becomes REASON 2; every other reason becomes REASON 0.
				if (failedReason == 4) {
					intent.putExtra("REASON", 2);
				} else {
					intent.putExtra("REASON", 0);
				}
				startActivity(intent);
				finish();
			}
		});
	}

	private class CheckImagePackage extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and not cancelable by the user.
			mProgressDialog = ProgressDialog.show(LivenessActivity.this, null, "正在比对，请稍等", true, false);
		}
		@Override
		protected String doInBackground(Void... args) {
			LivenessDetectionFrames livenessDetectionPackage = getLivenessDetectionPackage();
			mPackageByteArray = livenessDetectionPackage.verificationData;
			Params params = new Params();
			params.setIdNum(UserInfoValues.idcard);
			params.setIdName(UserInfoValues.username);
			// streamNumber is set only by runGetStreamNum, so it is null until that has run.
			params.setStreamNumber(streamNumber);
			params.setPicture(Base64.encodeToString(mPackageByteArray,Base64.NO_WRAP));
			return HttpSendUtil.verifyRealPeopleSS(getApplicationContext(),params);
		}

		private String read4() {
			String res="";
			try{
				InputStream in = getAssets().open("4.txt");
				// The buffer is sized from available(), and a single read() fills it; on any
				// exception the empty string is returned.
				int length = in.available();
				byte [] buffer = new byte[length];
				in.read(buffer);
				in.close();
				res = new String(buffer);
			}catch(Exception e){
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			Utilss.logStr("ssresult:"+result);
			disDlg();
			Intent intent=new Intent();
			String message;
			if(result!=null){
				try {
					// The reply must be a JSON object with "code" and "message"; a missing key
					// throws and ends in ERROR_PARSERESULT.
					JSONObject jsonobject=(JSONObject) new JSONTokener(result).nextValue();
					String code=jsonobject.getString("code");
					message=jsonobject.getString("message");
					//判断实人核查返回的结果
					if(code.equals("0")){ //实人核查接口调用成功
						// When code is "0", the first two characters of message decide the
						// outcome. "00…" gives "success" and "01…" gives "faliure". A message
						// shorter than two characters throws and is caught below.
						String valuecode=message.substring(0, 2);
						if(valuecode.equals("00")){//实人核查成功
							intent.setClass(LivenessActivity.this, InternetCerActivity.class);
							intent.putExtra("result","success");
							startActivity(intent);
							finish();
						}else{//实人核查失败
							intent.setClass(LivenessActivity.this, InternetCerActivity.class);
							intent.putExtra("result","faliure");
							startActivity(intent);
							finish();
						}
					}else{
						// A non-"0" code shows the server's message and closes the screen without
						// opening a result screen.
						Utilss.logStr("message:"+message);
						Utilss.showToast(getApplicationContext(), message);
						finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
				}
			}else{
				// A null result goes to networkErrorHandler, not mHandler: networkErrorHandler
				// shows a network toast and dismisses mProgressDialog, while mHandler only
				// dismisses the SSUtil dialog.
				networkErrorHandler.sendEmptyMessage(Values.ERROR_CONNECT);
			}
		}
	}

	@Override
	public void sendMessage(String action, String currentActivity, int status) {
		Intent intent = new Intent();
		// 这里是发送一个动作
		intent.setAction(action);
		//判断现在是在哪个页面,好返回到当前页面
		intent.putExtra("currentactivity", currentActivity);
		intent.putExtra("status", status);
		sendBroadcast(intent);

	}

	/**
	 * Empty. A call through this two-argument form does nothing here, while the one-argument
	 * overload reaches the parent's version through super.
	 */
	@Override
	public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames, OliveappFaceInfo bestFaceInfo) {

	}
}
