/*
 * Runs the login screen. On start it requests the camera and storage permission groups and, once
 * granted, checks for a newer app version on a worker thread. On login it checks that every field
 * is filled, that the phone number has 11 characters and that the captcha matches, then posts the
 * credentials on another worker thread. Each worker stores its raw response in a field and signals
 * mHandler, which closes the progress dialog and parses the JSON on the main thread. A successful
 * login records the phone number and opens the main screen; a newer server version offers the
 * download screen.
 */
package com.rendavan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.brilavex.verprocess.R;
import com.velratix.tools.MD5Util;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.UserInfoValues;
import com.rendavan.bean.Values;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpValues;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.view.CodeRandom;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BaseActivity {
    /**
     * Written by runLogin on its worker thread and read by mHandler after the SUCCESS_RESULT
     * message.
     */
    private String loginResult;
    /**
     * Lowercased text of the current captcha, read from CodeRandom right after each createBitmap
     * call; input is lowercased too, so case does not matter.
     */
    private String realCode;
    private TextView tv_register;
    private LinearLayout lin_login;
    private ImageView iv_showCode;
    private EditText et_yzm,et_userName,et_password;
    private Button btn_register,btn_login;
    ProgressDialog myDialog;
    ProgressDialog pg;
    /**
     * A single builder shared by every alert; each alert sets its title, message and buttons again
     * before showing.
     */
    private AlertDialog.Builder alertDialog;
    /**
     * Posts 222 when a response came back and ERROR_CONNECT when it is empty. An exception is only
     * printed and posts no message.
     */
    Runnable runGetVersion = new Runnable() {
        @Override
        public void run() {
            try{
                HttpParams httpParams = HttpParams.createHeadParams(LoginActivity.this);
                httpParams.setSoftType("0");
                getVersionResult = HttpVer.getVersion(getApplicationContext(),httpParams);
                Utilss.logStr("getVersionResult:"+getVersionResult);
                if(Utilss.checkStringValue(getVersionResult)){
                    mHandler.sendEmptyMessage(222);
                }else{
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Written by runGetVersion on its worker thread and read by mHandler when it handles message
     * 222.
     */
    private String getVersionResult;
    /**
     * Views must be found before the captcha is drawn and clearInfo runs. The phone field is
     * filled in with the name saved by writeLoginName, which is null on the first run.
     */
    private void initWidgets(){
        tv_register = (TextView) findViewById(R.id.tv_register);
        lin_login = (LinearLayout) findViewById(R.id.lin_login);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
        iv_showCode.setImageBitmap(CodeRandom.getInstance().createBitmap());
        realCode = CodeRandom.getInstance().getCode().toLowerCase();
        iv_showCode.setOnClickListener(new BtnOnclick());
        Utilss.logStr("验证码："+realCode);
        myDialog = new ProgressDialog(this);
        alertDialog = new AlertDialog.Builder(this);
        et_userName.setText(getLoginName());
        clearInfo();
    }
    /**
     * onResume also runs right after onCreate, so the captcha drawn here replaces the one from
     * initWidgets. Each return to the screen clears the password and captcha input.
     */
    @Override
    protected void onResume() {
        clearInfo();
        iv_showCode.setImageBitmap(CodeRandom.getInstance().createBitmap());
        realCode = CodeRandom.getInstance().getCode().toLowerCase();
        et_yzm.setText("");
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initWidgets();
    }

    /**
     * Runs on every start, so the version check repeats each time the screen becomes visible.
     * Denial shows a dialog that cannot be cancelled and only offers the app settings.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PermissionUtils.permission("android.permission-group.CAMERA","android.permission-group.STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                SSUtil.showDig("正在查询更新,请稍后...",LoginActivity.this);
                new Thread(runGetVersion).start();
            }
            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("提示")
                        .setMessage("请在设置-应用-"+getApplicationContext().getString(com.xc.autolayout.R.string.app_name)+
                                "-权限管理中开启以下权限:\n" + "- 相机\n" + "- 读取手机存储"+
                                "\n否则无法正常使用该功能。")
                        .setPositiveButton("应用设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }).request();
    }

    /**
     * Has the public, View-taking signature that a layout onClick attribute needs.
     */
    public void loginBtn(View view) {
        Utilss.logStr("loginBtn click");

        checkLogin();
    }
    /**
     * Checks run in order: all three fields non-empty, phone length exactly 11, then the captcha.
     * An incomplete form or a wrong captcha draws a new captcha and clears its input; a wrong
     * phone length keeps the current captcha.
     */
    private void checkLogin(){
        if (Utilss.checkStringValue(et_userName.getText().toString()) && Utilss.checkStringValue(et_password.getText().toString()) && Utilss.checkStringValue(et_yzm.getText().toString())){
            Utilss.logStr(et_yzm.getText().toString().toLowerCase()+"_"+realCode);
            if (UtilVer.getEtLength(et_userName) != 11){
                alertText("","手机号码不正确,请检查");
            }else if(!Utilss.comStr(et_yzm.getText().toString().toLowerCase(),realCode)){
                alertText("","校验码输入不正确,请重新输入");
                iv_showCode.setImageBitmap(CodeRandom.getInstance().createBitmap());
                realCode = CodeRandom.getInstance().getCode().toLowerCase();
                et_yzm.setText("");
            }else{
                SSUtil.showDig("正在登录...",this);
                new Thread(runLogin).start();
            }
        }else {
            alertText("","请将登录信息填写完整");
            iv_showCode.setImageBitmap(CodeRandom.getInstance().createBitmap());
            realCode = CodeRandom.getInstance().getCode().toLowerCase();
            et_yzm.setText("");
        }
    }
    /**
     * The phone number and the MD5 hash of the password go into HttpValues before
     * HttpParams.createLogin runs. Any exception posts ERROR_CONNECT so the progress dialog still
     * closes.
     */
    Runnable runLogin = new Runnable() {
        @Override
        public void run() {
            try{
                HttpValues.reg_phoneNum=UtilVer.getEtValue(et_userName);
                UtilVer.logStr("HttpValues.reg_phoneNum:"+HttpValues.reg_phoneNum);
                HttpValues.reg_password = MD5Util.EncoderByMd5(UtilVer.getEtValue(et_password));
                HttpParams httpParams = HttpParams.createLogin(LoginActivity.this);

                loginResult = HttpVer.login(getApplicationContext(),httpParams);
                UtilVer.logStr("loginResult:"+loginResult);
                if(Utilss.checkStringValue(loginResult)){
                    mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                }else{
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            }catch (Exception e){
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    /**
     * Created on the main thread as an activity field, so handleMessage runs there. Every message
     * first closes the progress dialog. ERROR_PARSERESULT is posted back here by the parse methods
     * when they throw.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            SSUtil.disDig();
            switch (msg.what){
                case Values.ERROR_CONNECT:
                    alertText("","请检查网络连接");
                    break;
                case Values.SUCCESS_RESULT:
                    parseResult(loginResult);
                    break;
                case Values.ERROR_PARSERESULT:
                    alertText("","解析服务器返回数据失败");
                    break;
                case 222:
                    parseVersionResult(getVersionResult);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the same screen as ForgetPassword; only the type extra, "register" here, differs.
     */
    public void BtnRegister(View view) {
        startActivity(new Intent(this,RegisterActivity.class).putExtra("type","register"));
    }
    /**
     * Expects a JSON object with string fields code and message, where code "0" means success. On
     * success the phone number goes into Values and UserInfoValues and is saved, then the main
     * screen opens and this one finishes, so back does not return to it. On any other code a new
     * captcha is drawn and the server message is shown. A non-object response or a missing key
     * throws and is reported as a parse error.
     */
    private void parseResult(String loginInfo){
        try{
            JSONObject jsonObject = (JSONObject) new JSONTokener(loginInfo).nextValue();
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if(code.equals("0")){
                Values.login_username = Utilss.getEtValue(et_userName);
                UserInfoValues.loginname = Values.login_username;
                writeLoginName();
                startActivity(new Intent(this,MainFatherAcitvity.class));
                finish();
            }else{
                iv_showCode.setImageBitmap(CodeRandom.getInstance().createBitmap());
                realCode = CodeRandom.getInstance().getCode().toLowerCase();
                et_yzm.setText("");
                alertText("服务器返回",message);
            }
        }catch(Exception e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Clears only the password and captcha inputs; the phone number stays.
     */
    private void clearInfo(){
        et_password.setText("");
        et_yzm.setText("");
    }
    /**
     * When code is "0", message holds appName, appVer and appMd5, which are stored in HttpValues;
     * any other code is ignored without an alert.
     */
    private void parseVersionResult(String versionResult){
        try{
            JSONObject jsonObject = (JSONObject) new JSONTokener(versionResult).nextValue();
            String code = jsonObject.getString("code");
            if(code.equals("0")){
                JSONObject version = jsonObject.getJSONObject("message");
                HttpValues.appName = version.getString("appName");
                HttpValues.appVersion = version.getString("appVer");
                HttpValues.appMd5 = version.getString("appMd5");
                String currentVersion = getVersionInfoStudio();
                // Versions are compared part by part, each part as a number; a missing part is 0
                String[] current = currentVersion.split("\\.");
                String[] latest = HttpValues.appVersion.split("\\.");
                // Stops at the first part that differs. Current "1.2" against latest "1.10" gives
                // 10 > 2, so newer is 1; "1.2" against "1.2.0" ends at 0. A non-numeric part, or
                // an empty current version, makes parseInt throw, and this is reported as a parse
                // error.
                int newer = 0;
                for(int i = 0; newer == 0 && i < Math.max(current.length, latest.length); i++){
                    int currentInt = i < current.length ? Integer.parseInt(current[i]) : 0;
                    int latestInt = i < latest.length ? Integer.parseInt(latest[i]) : 0;
                    newer = Integer.compare(latestInt, currentInt);
                }
                Utilss.logStr("currentInt:"+currentVersion+"-"+HttpValues.appVersion);
                // Only a strictly newer server version prompts; an equal or older one shows
                // nothing.
                if(newer > 0){
                    alertSave("更新提示","确认更新到版本"+HttpValues.appVersion+"吗？");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }
    /**
     * Goes through runOnUiThread, so it can be called from worker threads as well as the main
     * thread.
     */
    private void alertText(String text){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(text).setPositiveButton("确定", null).show();
            }
        });
    }
    /**
     * Confirming opens DownLoadActivity; cancelling just closes the dialog.
     */
    private void alertSave(String title,String text){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title).setMessage(text).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(LoginActivity.this,DownLoadActivity.class));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }
    /**
     * Returns this package's versionName, or "" when the lookup throws, because the finally block
     * returns name in every case.
     */
    private String getVersionInfoStudio(){
        String name = "";
        try{
            name = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            UtilVer.logStr("name:"+name);
            if(UtilVer.checkStringValue(name)){

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            return name;
        }
    }
    /**
     * Shows text under the fixed title set here, also through runOnUiThread.
     */
    private void alertText(String title,String text){

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(text).setPositiveButton("确定", null).show();
            }
        });

    }
    /**
     * loginName is written with commit, which is synchronous; the same phone number is also stored
     * under "phone" through SPUtils.
     */
    private void writeLoginName(){
        SharedPreferences sharedPreferences =  getSharedPreferences("UserInfo", MODE_PRIVATE);
        sharedPreferences.edit().putString("loginName", Values.login_username).commit();
        sharedPreferences.edit().putString("isLogin", "yes");
        SPUtils.getInstance().put("phone",Values.login_username);
    }
    /**
     * Returns null when no login name has been saved yet.
     */
    private String getLoginName(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo",MODE_PRIVATE);
        Utilss.logStr("获取用户名："+sharedPreferences.getString("loginName", null ));
        return  sharedPreferences.getString("loginName", null );
    }
    /**
     * Attached only to the captcha image; a tap draws a new captcha and updates realCode to match.
     */
    class BtnOnclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(v.getId()==iv_showCode.getId()){
                iv_showCode.setImageBitmap(CodeRandom.getInstance().createBitmap());
                realCode = CodeRandom.getInstance().getCode().toLowerCase();
            }
        }
    }
    /**
     * Opens RegisterActivity with type "forget", the same screen BtnRegister opens with
     * "register".
     */
    public void ForgetPassword(View view){
        startActivity(new Intent(this,RegisterActivity.class).putExtra("type","forget"));
    }
}
