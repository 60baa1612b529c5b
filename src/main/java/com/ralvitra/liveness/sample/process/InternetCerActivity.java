/*
 * Shows the final verification outcome stored in UserInfoValues. When verResult is "success" it
 * shows a success icon and green text; otherwise it shows a failure icon and orange text, with
 * verResultInfo as the text in both cases. The back button and the back key both close the screen.
 */
package com.ralvitra.liveness.sample.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.ralvitra.liveness.sample.R;

public class InternetCerActivity extends BaseActivity
{
    private ImageView iv_cer;

    private TextView tv_cer;

    private TextView tv_name;

    private TextView tv_sfzh;

    private Button btn_back;

    private void initWidgets()
    {
        iv_cer = (ImageView) findViewById(R.id.iv_cer_result);

        tv_cer = (TextView) findViewById(R.id.tv_cer_result);

        tv_name = (TextView) findViewById(R.id.tv_result_name);

        tv_sfzh = (TextView) findViewById(R.id.tv_cer_sfzh);

        btn_back = (Button) findViewById(R.id.btn_back);
        // BtnBack only finishes the activity.
        btn_back.setOnClickListener(new BtnBack());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_cer);
        initWidgets();
        
        initData();
        

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        switch (keyCode)
        {
        // finish() runs first, and the event still goes on to super.onKeyDown below.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;

        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initData()
    {
        // Any value other than "success", such as "fail", takes the failure branch. verResult must
        // be set before this screen opens, since equals is called on it.
        if (UserInfoValues.verResult.equals("success"))
        {
            iv_cer.setImageDrawable(getResources().getDrawable(R.drawable.icon_cer_success));
            tv_cer.setTextColor(getResources().getColor(R.color.color_po_colorGreen));
            tv_cer.setText(UserInfoValues.verResultInfo);
        }
        else
        {
            iv_cer.setImageDrawable(getResources().getDrawable(R.drawable.icon_cer_failure));
            tv_cer.setTextColor(getResources().getColor(R.color.color_po_colorOrange));
            tv_cer.setText(UserInfoValues.verResultInfo);
        }
    }
    
    /**
     * Broadcasts action with the same currentactivity and status extras as the other steps.
     */
    public void sendMessage(String action, String currentactivity, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);// action与接收器相同
        intent.putExtra("currentactivity", currentactivity);// 当前页面
        intent.putExtra("status", status);// 状态
        sendBroadcast(intent);
    }

    class BtnBack implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            finish();
        }

    }

}
