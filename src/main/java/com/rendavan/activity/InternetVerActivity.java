/*
 * Shows the outcome of a verification run. onCreate binds the views, then initData reads the
 * shared result from UserInfoValues and the identity from ProcessValues. The string "success" gets
 * the success icon and green text; any other result gets the failure icon and orange text. The
 * name and ID number are shown masked only when both pass UtilVer.checkStringValue.
 */
package com.rendavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.rendavan.toolss.UtilVer;

public class InternetVerActivity extends BaseActivity {

    @Bind(R.id.tv_result_name)
    TextView tv_name;
    @Bind(R.id.tv_cer_sfzh)
    TextView tv_sfzh;
    @Bind(R.id.iv_cer_result)
    ImageView iv_cer;
    @Bind(R.id.tv_cer_result)
    TextView tv_cer;
    /**
     * Must run after setContentView, because binding looks the views up in the inflated layout;
     * onCreate keeps that order.
     */
    private void initWidgets(){
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilVer.logStr("rendavan 结果界面");
        setContentView(R.layout.activity_internet_cer);
        initWidgets();
        UtilVer.logStr("rendavan 结果界面1");
        // initData throws if verResult is null or idNum has fewer than 14 characters; the catch
        // shows a generic error text and blanks the identity fields instead.
        try{
            initData();
        }catch(Exception e){
            tv_cer.setText("流程可能有错误");
            tv_name.setText("");
            tv_sfzh.setText("");
            e.printStackTrace();
        }
        UtilVer.logStr("rendavan 结果界面2");
    }
    @OnClick(R.id.btn_back)
    public void btnBack(){
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    private void initData() throws Exception{
        String verResult = UserInfoValues.verResult;
        // If either identity value fails the check, only the icon, colour and message are set, and
        // the name and ID fields are blanked.
        if(!UtilVer.checkStringValue(ProcessValues.idName) || !UtilVer.checkStringValue(ProcessValues.idNum)){
            if(verResult.equals("success")){
                iv_cer.setImageDrawable(getResources().getDrawable(R.drawable.icon_cer_success));
                tv_cer.setTextColor(getResources().getColor(R.color.color_po_colorGreen));
                tv_cer.setText(UserInfoValues.verResultInfo);
            }else{
                iv_cer.setImageDrawable(getResources().getDrawable(R.drawable.icon_cer_failure));
                tv_cer.setTextColor(getResources().getColor(R.color.color_po_colorOrange));
                tv_cer.setText(UserInfoValues.verResultInfo);
            }
            tv_name.setText("");
            tv_sfzh.setText("");
        }else{
            if(verResult.equals("success")){
                iv_cer.setImageDrawable(getResources().getDrawable(R.drawable.icon_cer_success));
                tv_cer.setTextColor(getResources().getColor(R.color.color_po_colorGreen));
                tv_cer.setText(UserInfoValues.verResultInfo);
            }else{
                iv_cer.setImageDrawable(getResources().getDrawable(R.drawable.icon_cer_failure));
                tv_cer.setTextColor(getResources().getColor(R.color.color_po_colorOrange));
                tv_cer.setText(UserInfoValues.verResultInfo);
            }
            // Show the name and ID number masked
            String idHead = ProcessValues.idNum.substring(0,3);
            String maskedName = "";
            // A one-character name is shown unchanged; a longer one has its first character
            // replaced by '*', so a three-character name shows '*' followed by its last two
            // characters.
            if(ProcessValues.idName.length() == 1){
                maskedName = ProcessValues.idName;
            }else {
                maskedName = "*"+ProcessValues.idName.substring(1,ProcessValues.idName.length());
            }
            // The ID keeps its first 3 characters and everything from index 14 onward, with 11
            // stars between; an 18-character ID shows 3 + 11 + 4 = 18 characters.
            String idTail = ProcessValues.idNum.substring(14,ProcessValues.idNum.length());
            tv_name.setText(maskedName);
            tv_sfzh.setText(idHead+"***********"+idTail);
        }
    }
    /**
     * Sends a broadcast with the given action and the extras currentactivity and status.
     */
    public void sendMessage(String action, String currentAcitivity, int status){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentAcitivity);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }
}
