/*
 * Lets the user enter and confirm a password, then registers it or resets it depending on the
 * "type" extra the activity was started with. A button click validates both fields, stores the MD5
 * of the password in HttpValues.reg_password, shows a progress dialog and runs one of two
 * runnables on a new thread. The runnable stores the server reply and posts a message code to
 * mHandler, which hides the dialog on the main thread and either parses the reply or shows an
 * error.
 */
package com.rendavan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.tools.MD5Util;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.VerValues;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpValues;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.bean.Values;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SetPasswordActivity extends BaseActivity{

	ProgressDialog myDialog;

	/**
	 * Only the exact value "register" selects registration; any other value is treated as a reset.
	 */
	private String type = "";
	@Bind(R.id.setpass_mainTitle)
	TextView et_MainTitle;
	@Bind(R.id.et_password)
	EditText et_password;

	@Bind(R.id.et_qrmm)
	EditText et_qrmm;

	/**
	 * Written by a worker thread and read by mHandler only after SUCCESS_RESULT is posted, so the
	 * read follows the write.
	 */
	private String setPassResult = "";

	private AlertDialog.Builder alertDialog;

	Runnable runRegisterResult = new Runnable() {
		@Override
		public void run() {
			try {

				HttpParams params = HttpParams.createSetPassword(SetPasswordActivity.this);
				params.setApptype(VerValues.APPTYPE);
				params.setSubtype(VerValues.APPTYPE);


				// An exception from the request lands in the catch below and is reported as
				// ERROR_CONNECT, the same as a reply that fails checkStringValue.
				setPassResult = HttpVer.registerPassword(SetPasswordActivity.this.getApplicationContext(), params);
				UtilVer.logStr("setPassResult:" + setPassResult);
				if(UtilVer.checkStringValue(setPassResult)) {
					mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
				}else {
					mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
			}
		}
		
	};

	Runnable runSetPassResult = new Runnable() {
		@Override
		public void run() {
			try {

				HttpParams params = HttpParams.createSetPassword(SetPasswordActivity.this);
				params.setApptype(VerValues.APPTYPE);
				params.setSubtype(VerValues.APPTYPE);

				setPassResult = HttpVer.registerSetPassword(SetPasswordActivity.this.getApplicationContext(), params);
				UtilVer.logStr("setPassResult:" + setPassResult);
				if(UtilVer.checkStringValue(setPassResult)) {
					mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
				}else {
					mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
			}
		}

	};

	/**
	 * Created while the activity is constructed, so messages run on the main thread and may touch
	 * views; every message first dismisses the progress dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			SSUtil.disDig();
			switch (msg.what) {
				case Values.SUCCESS_RESULT:
					parseVerResult(setPassResult);
					break;
				case Values.ERROR_CONNECT:
					alertText("请检查网络连接");
					break;
				case Values.ERROR_PARSERESULT:
					alertText("解析服务器返回数据失败");
					break;
				case Values.ERROR_OCR_INTERNET:
					UtilVer.showToast(getApplicationContext(), "请检查网络");
					break;
				case Values.ERROR_OCR_MESSAGE:
					UtilVer.showToast(getApplicationContext(), msg.getData().getString("error"));
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		ButterKnife.bind(this);
		initPage();
		alertDialog = new AlertDialog.Builder(this);
	}

	private void initPage() {

		Utilss.logStr("set pass type:" + type);
		// getStringExtra returns null when the extra is missing, so callers must supply "type" for
		// the equals call below.
		type = getIntent().getStringExtra("type");
		if(!type.equals("register")) {
			et_MainTitle.setText("重置密码");
		}
	}

	@OnClick(R.id.btn_register)
	public void btnRegister() {

		// Both fields pass the length check before they are compared, so an empty confirmation
		// gets the length message, not the mismatch one.
		if(!UtilVer.etFormatWithLength(et_password, 6) || !UtilVer.etFormatWithLength(et_qrmm, 6)) {
			alertText("请确保密码不为空且长度不少于6位");
		} else if(!UtilVer.comStr(et_password.getText().toString().trim(), et_qrmm.getText().toString().trim())){
			alertText("请确保两次输入密码一致");
		} else {
			// Stored in a static field before either worker thread is started.
			HttpValues.reg_password = MD5Util.EncoderByMd5(Utilss.getEtValueWithSpace(et_password));
			if(type.equals("register")) {
				SSUtil.showDig("正在注册...", this);
				new Thread(runRegisterResult).start();
			} else {
				SSUtil.showDig("正在重置密码...", this);
				new Thread(runSetPassResult).start();
			}
		}
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; the single builder is reused, so
	 * each call overwrites the previous title and message.
	 */
	private void alertText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog.setTitle("提示").setMessage(text)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	private void parseVerResult(String verResult) {
		try {
			// Expects a JSON object with string fields code and message; a non-object reply fails
			// the cast and, like a missing key, ends in ERROR_PARSERESULT.
			JSONObject jb = (JSONObject) new JSONTokener(verResult).nextValue();
			String verResultCode = jb.getString("code");

			String verMessage = jb.getString("message");

			// Example: {"code":"0","message":"ok"} with type "register" shows the register toast
			// and opens LoginActivity; code "1" shows the message in a dialog instead.
			if(!verResultCode.equals("0")) {
				alertText(verMessage);
			} else {
				if(type.equals("register")) {
					UtilVer.myToast(SetPasswordActivity.this, "注册成功");
					Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					UtilVer.myToast(SetPasswordActivity.this, "重置密码成功");
					Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.btn_back)
	public void BtnBack() {
		finish();
	}
}
