/*
 * Shows a QR code that another device scans for identity verification. onCreate shows a loading
 * dialog and starts run_getCodeNum on a worker thread, which fetches a code over HTTP and reports
 * the outcome to mHandler. On success, parseResult takes the code, appends it to the WebSocket
 * address and starts the connection. When the socket opens, the QR image is encoded from the code.
 * A pushed message that passes UtilVer.checkStringValue opens ShowCodeResultActivity.
 * createCodeResult, codeNum, address and mClient are shared by the worker thread, the handler and
 * the socket callbacks.
 */
package com.rendavan.activity;

import com.brilavex.verprocess.Settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.brilavex.verprocess.R;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.bean.Values;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 显示身份认证二维码
 */
public class ShowCodeActivity extends BaseActivity{

	@Bind(R.id.tv_showcode)
	public TextView tv_showcode;
	
	private AlertDialog.Builder alertDialog;
	
	private ImageView iv_showCode;

	/**
	 * Written by the worker thread before it posts SUCCESS_RESULT, so the handler reads the
	 * finished response.
	 */
	private String createCodeResult = "";
	private String codeNum = "";
	
	// 服务器地址
	private String address = Settings.get("push.url", "ws://verify-server.example:6000/haloServer/websocket");
	private WebSocketClient mClient;
	
	/**
	 * Runs off the main thread because it makes a network call; only a response that passes
	 * Utilss.checkStringValue is treated as a success.
	 */
	Runnable run_getCodeNum = new Runnable() {
		@Override
		public void run() {
			HttpParams httpParams = HttpParams.createCode(ShowCodeActivity.this);
			createCodeResult = HttpVer.getNumForCreateCode(getApplicationContext(), httpParams);
			Utilss.logStr("createCodeResult:"+createCodeResult);
			if (Utilss.checkStringValue(createCodeResult)) {
				mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
			}else {
				mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
			}
		}
	};
	
	/**
	 * Every message first dismisses the loading dialog opened in onCreate. Then it either parses
	 * the stored response or shows an error alert.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			SSUtil.disDig();
			switch (msg.what) {
			case Values.ERROR_CONNECT:
				alertText("","请检查网络连接");
				break;
			case Values.SUCCESS_RESULT:
				parseResult(createCodeResult);
				break;
			case Values.ERROR_PARSERESULT:
				alertText("","解析服务器返回数据失败");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_code);
		ButterKnife.bind(this);
		initView();
		alertDialog = new AlertDialog.Builder(this);
		SSUtil.showDig("正在加载,请稍后...",this);
		// Started after the loading dialog is shown, because the handler dismisses that dialog
		// when the worker reports back.
		new Thread(run_getCodeNum).start();
		tv_showcode.setText("请让对方扫描二维码进行身份认证");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 返回
	 */
	@OnClick(R.id.btn_back)
	public void BtnBack(){
		finish();
	}

	private void initView() {
		iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
	}
	
	/**
	 * Uses the logo variant; called from the socket's onOpen, so the image is only drawn once the
	 * connection is up.
	 */
	private void createQRCode() {
		createEnglishQRCodeWithLogo();
	}
	
	
	private void createEnglishQRCode() {
		// Encodes codeNum into a 150 dp black QR bitmap in the background; a null bitmap shows a
		// failure toast.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				UtilVer.logStr("codeNum:"+codeNum);
				return QRCodeEncoder.syncEncodeQRCode(codeNum, BGAQRCodeUtil.dp2px(ShowCodeActivity.this, 150),Color.BLACK);
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					iv_showCode.setImageBitmap(bitmap);
				} else {
					Toast.makeText(ShowCodeActivity.this, "生成认证二维码失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	
	private void createEnglishQRCodeWithLogo() {
		// Same as the plain variant but draws black on white with the logo drawable; the resource
		// is decoded on the background thread.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				return QRCodeEncoder.syncEncodeQRCode(codeNum,
						BGAQRCodeUtil.dp2px(ShowCodeActivity.this, 150), Color.BLACK, Color.WHITE,
						logoBitmap);
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					iv_showCode.setImageBitmap(bitmap);
				} else {
					Toast.makeText(ShowCodeActivity.this, "生成认证二维码失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	
	/**
	 * Posts to the UI thread so callers on any thread can use it. The dialog title is always "提示",
	 * and the title argument is not used.
	 */
	private void alertText(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
			}
		});
	}
	
	/**
	 * Expects JSON with string fields code and message. Code "0" carries the value to encode; any
	 * other code shows message and closes the screen. Missing keys, bad JSON or a bad URI end in
	 * the catch, which posts ERROR_PARSERESULT back to mHandler.
	 */
	private void parseResult(String result) {
		try {
			JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
			String code = obj.getString("code");
			String message = obj.getString("message");
			UtilVer.logStr("message code:"+message);
			if (code.equals("0")) {
				codeNum = message;
				// For example, code "0" with message "A1" makes codeNum "A1" and adds "/A1" to the
				// end of the address.
				address = address+"/"+codeNum;
				UtilVer.logStr("address final:"+address);
				initSocketClient();
				connect();
			}else {
				alertText("服务器返回", message);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the socket when the screen is destroyed, including after a result has been
		// received.
		closeConnect();
	}
	
	/**
	 * Builds a client only when none exists, so the address in effect at first creation is the one
	 * used.
	 */
	private void initSocketClient() throws URISyntaxException {
		if (mClient == null) {
			mClient = new WebSocketClient(new URI(address)) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					UtilVer.logStr("opened connection");
					createQRCode();
				}
				@Override
				public void onMessage(String message) {
					UtilVer.logStr("received:" + message);
					if (UtilVer.checkStringValue(message)) {
						// Passes the raw message on as the showcode_result extra, which
						// ShowCodeResultActivity parses as JSON.
						startActivity(new Intent(ShowCodeActivity.this, ShowCodeResultActivity.class).putExtra("showcode_result", message));
						finish();
					}
				}
				@Override
				public void onClose(int code, String reason, boolean remote) {
					UtilVer.logStr("Connection closed by " + (remote ? "remote peer" : "us") + ", info=" + reason);
					// Clears mClient whenever the connection ends, whichever side closed it.
					closeConnect();
				}
				@Override
				public void onError(Exception ex) {
					UtilVer.logStr("error:" + ex);
				}
			};
		}
	}
	
	
	/**
	 * Any exception from close is caught, including when no client exists. The field is nulled
	 * either way.
	 */
	private void closeConnect() {
		try {
			mClient.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mClient = null;
		}
	}
	
	
	
	/**
	 * Connects from a separate thread, so the socket callbacks above run off the main thread.
	 */
	private void connect() {
		new Thread(){
			public void run() {
				mClient.connect();
			}
		}.start();
	}
	


}
