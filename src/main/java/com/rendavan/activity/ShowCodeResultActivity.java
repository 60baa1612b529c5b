/*
 * Shows the outcome of an identity verification sent in the showcode_result extra. showInfo parses
 * that JSON during onCreate. It masks the name and ID number, then fills the bound views with the
 * result text, seal image and time. Any parse or format error shows a toast and closes the screen.
 */
package com.rendavan.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.toolss.Utilss;
import com.velratix.BaseActivity;
import com.rendavan.toolss.UtilVer;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 扫描用户二维码信息显示 
 */
public class ShowCodeResultActivity extends BaseActivity{

	@Bind(R.id.tv_showcode_name)
	public TextView tv_showcode_name;
	@Bind(R.id.tv_showcode_idnum)
	public TextView tv_showcode_idnum;
	@Bind(R.id.tv_showcode_time)
	public TextView tv_showcode_time;
	@Bind(R.id.tv_showcode_result)
	public TextView tv_showcode_result;
	@Bind(R.id.iv_showCodeResult)
	public ImageView iv_showcode_result;
	
	private String showcode_result;
	
	/**
	 * idHead, idMask and idTail are concatenated for display; they start empty.
	 */
	private String userName,idHead="",idMask="",idTail="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showcode_result);
		ButterKnife.bind(this);
		showInfo();
	}
	
	
	public void showInfo() {
		try {
			showcode_result = getIntent().getStringExtra("showcode_result");
			JSONObject obj = (JSONObject) new JSONTokener(showcode_result).nextValue();
			String code = obj.getString("code");
			if (code.equals("0")) {
				JSONObject messageObj = obj.getJSONObject("message");
				String idName,idNum;
				idName = messageObj.getString("idname");
				idNum = messageObj.getString("idnum");
				// Replaces the first character with an asterisk, so "Li Na" becomes "*i Na".
				if (Utilss.checkStringValue(idName)&&idName.length()!=0) {
					userName = "*"+idName.substring(1, idName.length());
				}else {
					userName = "";
				}
				// Keeps characters 0–2 and 14 onward around 11 asterisks; an 18-character number
				// shows 3 + 11 + 4. A value shorter than 14 characters throws, which ends in the
				// catch below.
				if (Utilss.checkStringValue(idNum)&&idNum.length()!=0) {
					idHead = idNum.substring(0, 3);
					idMask = "***********";
					idTail = idNum.substring(14, idNum.length());
				}else {
					idHead = "";
					idMask = "";
					idTail = "";
				}
				// "1" shows the pass text and success seal, "0" the fail text and fail seal; any
				// other value is shown as is, with no seal image.
				String showcodeResult = messageObj.getString("authresult");
				if (showcodeResult.equals("1")) {
					showcodeResult = "认证通过";
					iv_showcode_result.setImageDrawable(getResources().getDrawable(R.drawable.img_seal_success));
				}else if (showcodeResult.equals("0")) {
					showcodeResult = "认证不通过";
					iv_showcode_result.setImageDrawable(getResources().getDrawable(R.drawable.img_seal_fail));
				}
				tv_showcode_idnum.setText(idHead+idMask+idTail);
				tv_showcode_name.setText(userName);
				tv_showcode_result.setText(showcodeResult);
				tv_showcode_time.setText(messageObj.getString("authtime"));
			}else {
				UtilVer.myToast(this, obj.getString("message"));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilVer.myToast(ShowCodeResultActivity.this, "发生错误");
			finish();
		}
	}
	
	
	/**
	 * 返回
	 */
	@OnClick(R.id.btn_back)
	public void BtnBack(){
		finish();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
