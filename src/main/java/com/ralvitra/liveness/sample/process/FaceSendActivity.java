/*
 * Runs the server check as soon as the screen opens. A progress dialog is shown, and
 * runGetStreamNum fetches and parses a stream number on a worker thread, then starts
 * runRealPeople, which sends the verification request. Both runnables report to mHandler, which
 * closes the dialog and then either parses the answer or toasts and finishes. An accepted answer
 * sets UserInfoValues.verResult and verResultInfo, broadcasts action_front for realPeople and
 * finishes; a rejected answer only shows its message.
 */
package com.ralvitra.liveness.sample.process;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.velratix.bean.Values;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.utils.SSUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FaceSendActivity extends BaseActivity
{

    /********************************************* for RealPeople Demo ***********************************************/
    private Context context;

    ProgressDialog myDialog;

    private String streamResult = "";

    private String streamNumber = "";

    /**
     * Assigned on the runRealPeople thread before SUCCESS_RESULT is sent, and read on the main
     * thread in the handler.
     */
    private String realPeopleResult = "";

    private final int SUCCESS_CARDWITHPEOPLE = 34;

    /********************************************* end for RealPeople Demo ***********************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_send);

        // The application context outlives this activity; the toasts use it.
        context = getApplicationContext();

        // Shown before the request starts; mHandler closes it on the first message it receives.
        SSUtil.showDig(ProcessValues.rlNameRzHint, FaceSendActivity.this);

        /********************************************* for RealPeople Demo ***********************************************/
        new Thread(runGetStreamNum).start();
        /********************************************* end for RealPeople Demo ***********************************************/

    }

    /********************************************* for RealPeople Demo ***********************************************/
    // 服务器端返回stream的序号
    Runnable runGetStreamNum = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {
                streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
                if (Utilss.checkStringValue(streamResult))
                {
                    // HttpSendUtil.parseStreamResult extracts the number, and the check below
                    // stops the chain when that result fails checkStringValue.
                    streamNumber = HttpSendUtil.parseStreamResult(streamResult);
                    ProcessValues.streamNumber = streamNumber;
                    if (Utilss.checkStringValue(streamNumber))
                    {
                        // The second request starts only after a stream number passes the check
                        // and is stored in ProcessValues.
                        new Thread(runRealPeople).start();
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                    }
                }
                else
                {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }

        }
    };

    Runnable runRealPeople = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {

                Params sessionParams = Utilss.getParams(FaceSendActivity.this);

                // Calls verifyProcess, not the verifyProcessNormal used by the camera step.
                realPeopleResult = HttpSendUtil.verifyProcess(getApplicationContext(), sessionParams);

                if (Utilss.checkStringValue(realPeopleResult))
                {
                    mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                }
                else
                {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }

        }
    };

    // 主要用于处理信息提示
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Closes the progress dialog before acting on any code, including codes the switch
            // ignores.
            SSUtil.disDig();
            switch (msg.what)
            {
            case Values.ERROR_CONNECT:
                // A failed request ends the screen without sending any broadcast.
                Utilss.myToast(context, "请检查网络连接");
                finish();
                break;

            case Values.SUCCESS_RESULT:
                // 解析服务器返回的认证结果
                parseRealPeopleResult(realPeopleResult);

                break;

            case Values.ERROR_PARSERESULT:
                Utilss.myToast(context, "解析服务器返回数据失败");
                finish();
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 解析服务器返回的结果
     * 
     * @param result
     */
    private void parseRealPeopleResult(String result)
    {
        try
        {
            // Same response layout as the camera step, without tradeNo. For example, outer "0"
            // with inner "0" stores "success" and forwards; an inner code other than "0" stores
            // "fail" and also forwards.
            Utilss.logStr("realPeopleResult:" + result);
            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
            String code = jsonObj.getString("code");
            if (code.equals("0"))
            {
                JSONObject messageObj = jsonObj.getJSONObject("message");
                String verCode = messageObj.getString("code");
                String verMessage = messageObj.getString("message");

                if (verCode.equals("0"))
                {
                    UserInfoValues.verResult = "success";
                }
                else
                {
                    UserInfoValues.verResult = "fail";
                }
                UserInfoValues.verResultInfo = verMessage;

                sendNextActivity();
                finish();
            }
            else
            {
                // On an outer code other than "0", the message is toasted and the activity stays
                // open with its dialog already closed.
                String message = jsonObj.getString("message");

                Utilss.myToast(context, message);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /********************************************* end for RealPeople Demo ***********************************************/

    private void sendNextActivity()
    {
        // This class only sends the forward broadcast, and it sends status 0.
        sendMessage(ProcessValues.action_front, ProcessValues.realPeople, 0);
    }

    /**
     * Uses the same extras as the other steps: currentactivity and status, sent to receivers of
     * action.
     */
    public void sendMessage(String action, String currentactivity, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);// action与接收器相同
        intent.putExtra("currentactivity", currentactivity);// 当前页面
        intent.putExtra("status", status);// 状态
        sendBroadcast(intent);
    }
}
