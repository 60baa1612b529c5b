/*
 * Shows whether a scan-code check succeeded. onCreate inflates the layout, binds the views and
 * calls showResult, which fills the views from the launching intent; the back button and back key
 * both finish the screen.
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

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.brilavex.verprocess.R;
import com.velratix.BaseActivity;
import com.rendavan.bean.ctid.GetPerson;

//扫码认证结果
public class SweepCodeResultActivity extends BaseActivity {

    @Bind(R.id.iv_showCodeResult)
    public ImageView iv_showResult;

    @Bind(R.id.tv_sweepResult)
    public TextView tv_sweepResult;

    private String code;
    private String message;

    @Bind(R.id.tv_coderesult)
    TextView tvCoderesult;

    @Bind(R.id.tv_coderesult2)
    TextView tvCoderesult2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweepcode_result);
        // Binding must follow setContentView, since views are looked up in the inflated layout,
        // and precede showResult, which writes to the bound fields.
        ButterKnife.bind(this);
        showResult();
    }

    @OnClick(R.id.btn_back)
    public void BtnBack() {
        finish();
    }

    private void showResult() {
        //读取认证结果中的姓名及身份证号
        Intent intent = getIntent();
        String body = intent.getStringExtra("body");
        // A missing or empty body picks the failure seal and text; any other body is read as a
        // JSON person record and shown with the success seal.
        if(!StringUtils.isEmpty(body)){
            Gson gson=new Gson();
            // Gson matches the JSON keys idname and idnum to the fields of those names; a key
            // absent from the body leaves its field null.
            GetPerson getPerson=gson.fromJson(body,GetPerson.class);
            tv_sweepResult.setText("认证成功");
            tvCoderesult.setText(getPerson.idname);
            tvCoderesult2.setText(getPerson.idnum);
            iv_showResult.setImageDrawable(getResources().getDrawable(R.drawable.img_seal_success));
        }else {
            iv_showResult.setImageDrawable(getResources().getDrawable(R.drawable.img_seal_fail));
            tv_sweepResult.setText("认证失败");
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event); }

}
