/*
 * Screen offering two identity-check paths: tapping one image opens the screen showing the user's
 * own code, and tapping the other opens the scanning screen. Each question icon shows a bubble
 * that explains its path, anchored to that path's label. ButterKnife wires views and clicks in
 * onCreate, and both the back button and the back key close the screen. A Handler turns status
 * messages into alert dialogs or into parsing of createCodeResult; when parsing succeeds, the
 * returned message is stored in codeNum.
 */
package com.rendavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.toolss.UtilVer;
import com.xujiaji.happybubble.BubbleDialog;
import com.rendavan.bean.Values;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CodeVerifyActivity extends BaseActivity {

	private static final int SCANNIN_GREQUEST_CODE = 1;
	private RelativeLayout                     btn_back;
	private AlertDialog.Builder alertDialog;
	LayoutInflater inflater;

	@Bind(R.id.iv_sweep_question)
	public  ImageView iv_sweep_question;
	
	@Bind(R.id.tv_sweep)
	public TextView tv_sweep;
	
	@Bind(R.id.tv_code)
	public TextView tv_code;


	private String createCodeResult = "";
	private String codeNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codeverify);
		// Must follow setContentView, because binding looks up ids in the layout just set;
		// tv_sweep and tv_code must be bound before either bubble can be anchored to them.
		ButterKnife.bind(this);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new BtnBack());
		// One builder is kept and reused, so each alert shows the message from its latest call.
		alertDialog = new AlertDialog.Builder(this);
		inflater = LayoutInflater.from(this);
	}
	
	@OnClick(R.id.iv_sweep_question)
	public void ivSweepQuestion(){
		// The bubble content is inflated afresh on each tap, so every bubble gets its own view.
		View popwindow_view = inflater.inflate(R.layout.item_popwindow, null);
		TextView tv_pop = (TextView) popwindow_view.findViewById(R.id.tv_pop);
		tv_pop.setText("扫描对方二维码,向对方表明自己\n真实身份");
		BubbleDialog bubbleDialog = new BubbleDialog(this)
		.addContentView(popwindow_view)
		.setClickedView(tv_sweep)
		.calBar(true);
		bubbleDialog.show();
	}
	
	@OnClick(R.id.iv_code_question)
	public void ivCodeQuestion(){
		View popwindow_view = inflater.inflate(R.layout.item_popwindow, null);
		TextView tv_pop = (TextView) popwindow_view.findViewById(R.id.tv_pop);
		tv_pop.setText("出示自己二维码,让对方扫码\n表明对方真实身份");
		BubbleDialog bubbleDialog = new BubbleDialog(this)
		.addContentView(popwindow_view)
		.setClickedView(tv_code)
		.calBar(true);
		bubbleDialog.show();
	}
	
	@OnClick(R.id.iv_code)
	public void codeOnclick(){
		startActivity(new Intent(CodeVerifyActivity.this,ShowCodeActivity.class));
	}
	
	@OnClick(R.id.iv_sweep)
	public void sweepOnclick(){
		startActivity(new Intent(CodeVerifyActivity.this,SweepCodeActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and still passes the event on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BtnBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CodeVerifyActivity.this.finish();
		}
	}

	/**
	 * Created with the activity on its thread. SSUtil.disDig() is called for every message before
	 * the switch, whatever its what value.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SSUtil.disDig();
			switch (msg.what) {
			case Values.ERROR_CONNECT:
				alertText("", "请检查网络连接");
				break;
			case Values.SUCCESS_RESULT:
				// Parses whatever JSON string createCodeResult holds at the moment the message is
				// handled.
				parseResult(createCodeResult);
				break;
			case Values.ERROR_PARSERESULT:
				alertText("", "解析服务器返回数据失败");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void alertText(final String title, final String message) {
		// Posting to the UI thread lets callers on any thread show the alert. The dialog title is
		// a fixed string, and only the message varies.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog.setTitle("提示").setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	private void parseResult(String result) {
		try {
			// The result must be a JSON object with string fields code and message. A non-object
			// fails the cast and a missing field throws, and both end in the catch below.
			JSONObject jsObject = (JSONObject) new JSONTokener(result)
					.nextValue();
			String code = jsObject.getString("code");
			String message = jsObject.getString("message");
			UtilVer.logStr("message code:" + message);
			// For example {"code":"0","message":"4821"} stores "4821" in codeNum with no dialog.
			// Any other code shows the message in an alert and finishes the screen.
			if (code.equals("0")) {
				this.codeNum = message;
			} else {
				alertText("服务器返回", message);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures go back through mHandler, so they reach the same alert path as other
			// errors.
			mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
		}
	}
}
