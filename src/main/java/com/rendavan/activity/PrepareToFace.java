/*
 * Takes a silent-liveness face photo and submits it, with a code handed in by the caller, through
 * a chain of server requests. toFaceActivity starts SilentLivenessActivity, and onActivityResult
 * compresses the photo, stores it as Base64 in ProcessValues.pic and posts an IMAGE event.
 * onMessageEvent then starts getApplyDataForSweep and getApplyRetainData, each running one
 * synchronous CtidAuthService call on a worker thread and posting its value with OkGo from the UI
 * thread. Each success leads to the next step, and getPerson finally opens SweepCodeResultActivity
 * with the server body. EventBus registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.rendavan.activity;

import com.brilavex.verprocess.Settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galtatix.identification.CtidAuthService;
import cn.galtatix.identification.IctidAuthService;
import cn.miletro.teeidentify_lib.third.Result;

import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.brilavex.verprocess.R;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.Event;
import com.rendavan.bean.ctid.SweepCodeApplyData;
import com.rendavan.bean.ctid.SweepCodeApplyDataReturn;
import com.rendavan.bean.ctid.SweepCodeRequest;
import com.rendavan.bean.ctid.SweepCodeRequestReturn;
import com.rendavan.http.HttpVer;
import com.rendavan.http.StringCallback;
import com.rendavan.toolss.UtilVer;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.liveness.silent.SilentLivenessImageHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrepareToFace extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_to_face);
        // ButterKnife.bind must follow setContentView so both button ids exist; registering on
        // EventBus here is what lets onMessageEvent receive the IMAGE event.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        ctidAuthService = new CtidAuthService(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage(new SpanUtils().append("正在获取二维码信息").setForegroundColor(getResources().getColor(R.color.Black)).setFontSize(16,true).create());
        // mResult is the caller's "result" extra; it is later sent unchanged as the code inside
        // QRCodeData.
        mResult = getIntent().getStringExtra("result");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @OnClick(R.id.btn_back)
    public void BtnBack(){
        finish();
    }
    @OnClick(R.id.btn_toface)
    public void toFaceActivity(){
        // Request code 100; the outcome comes back through onActivityResult.
        startActivityForResult(new Intent(this, SilentLivenessActivity.class),100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private String mResult;


    /**
     * With ThreadMode.MAIN, a post made from onActivityResult, already on the main thread, runs
     * this handler directly before post returns. Only IMAGE events start the chain, and the
     * progress dialog stays up until an error handler dismisses it or the activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.type == Event.IMAGE){
            dialog.show();
            getApplyDataForSweep(mResult, ProcessValues.pic);
        }

    }
    /**
     * customerNum goes into both JSON requests, while organizeId and appID go into every
     * CtidAuthService data object.
     */
    private String customerNum=Settings.get("operator.customer_num", "YOUR_CUSTOMER_NUM");

    private String organizeId=Settings.get("operator.organize_id", "YOUR_ORGANIZE_ID");
    private String appID=Settings.get("operator.app_id", "YOUR_APP_ID");
    private CtidAuthService ctidAuthService;

    private ProgressDialog dialog;
    /**
     * Step one: getApplyData runs off the UI thread, and its value, cast to String, becomes the
     * first field of SweepCodeApplyData; the remaining fields are fixed literals, customerNum and
     * the current time. The object is sent as JSON in the form parameter "jsonreq".
     */
    private void getApplyDataForSweep(String code, String image){
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.ApplyData apply = new IctidAuthService.ApplyData(1,organizeId,appID);
                Result applyData = ctidAuthService.getApplyData(apply);
                // Switches back to the UI thread before building and executing the OkGo request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SweepCodeApplyData sweepCodeApplyData = new SweepCodeApplyData((String) applyData.value,"beta1.3","2","beta1",customerNum,"1230",UtilVer.getCurrentTime());
                        PostRequest<String> stringPostRequest = OkGo.<String>post(HttpVer.url_validateCodeApply)
                                .tag(this)
                                .params("jsonreq",new Gson().toJson(sweepCodeApplyData));
                        stringPostRequest.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                super.onSuccess(response);
                                SweepCodeApplyDataReturn sweepCodeApplyDataReturn = new Gson().fromJson(response.body(), SweepCodeApplyDataReturn.class);
                                // A successful answer carries the randomNumber and bizSerialNum
                                // that step two needs; otherwise the dialog closes and a toast
                                // shows errorDesc directly followed by errorCode.
                                if (sweepCodeApplyDataReturn.success){
                                    getApplyRetainData(code,image,sweepCodeApplyDataReturn);
                                }else {
                                    dialog.dismiss();
                                    UtilVer.showToast(sweepCodeApplyDataReturn.errorDesc+sweepCodeApplyDataReturn.errorCode);
                                }

                            }
                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // Guards against dismiss throwing, for example once the activity's
                                // window has already been detached.
                                try {
                                    dialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Step two: the caller's code goes into QRCodeData, and getAuthQRCodeData is called with the
     * randomNumber from step one. Its String value, the bizSerialNum from step one and the Base64
     * face image fill SweepCodeRequest. On success, authResultRetainData goes to getPerson; an
     * unsuccessful answer shows errorDesc, opens SweepCodeActivity and closes this screen.
     */
    private void getApplyRetainData(String code, String image, SweepCodeApplyDataReturn sweepCodeApplyDataReturn){
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.submit(new Runnable() {
             @Override
             public void run() {
                 IctidAuthService.QRCodeData qrCodeData = new IctidAuthService.QRCodeData(code,organizeId,appID);
                 Result authQRCodeData = ctidAuthService.getAuthQRCodeData(sweepCodeApplyDataReturn.randomNumber, qrCodeData);
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         SweepCodeRequest sweepCodeRequest = new SweepCodeRequest("","","2", sweepCodeApplyDataReturn.bizSerialNum,customerNum,(String) authQRCodeData.value,image,UtilVer.getCurrentTime());
                         PostRequest<String> stringPostRequest = OkGo.<String>post(HttpVer.url_validateCodeRequest)
                                 .tag(this)
                                 .params("jsonreq",new Gson().toJson(sweepCodeRequest));
                         stringPostRequest.execute(new StringCallback() {
                             @Override
                             public void onSuccess(Response<String> response) {
                                 super.onSuccess(response);
                                 SweepCodeRequestReturn sweepCodeRequestReturn = new Gson().fromJson(response.body(), SweepCodeRequestReturn.class);
                                 if (sweepCodeRequestReturn.success){
                                     getPerson(sweepCodeRequestReturn.authResultRetainData);
                                 }else {
                                     UtilVer.showToast(sweepCodeRequestReturn.errorDesc);
                                     startActivity(new Intent(PrepareToFace.this,SweepCodeActivity.class));
                                     finish();
                                 }
                             }
                             @Override
                             public void onError(Response<String> response) {
                                 super.onError(response);
                                 try {
                                     dialog.dismiss();
                                 }catch (Exception e){
                                     e.printStackTrace();
                                 }
                             }
                         });
                     }
                 });
             }
         });
    }
    /**
     * Step three: posts authResultRetainData as "pid" and, on success, passes the raw response
     * body unparsed to SweepCodeResultActivity under "body" and closes this screen; on error only
     * the dialog is dismissed and the user stays here.
     */
    private void getPerson(String authResultRetainData) {
        PostRequest<String> stringPostRequest = OkGo.<String>post(HttpVer.url_getperson)
                .tag(this)
                .params("pid", authResultRetainData);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                startActivity(new Intent(PrepareToFace.this,SweepCodeResultActivity.class).putExtra("body",response.body()));
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code: 100 carries a captured image, and every other value,
        // including RESULT_OK and RESULT_CANCELED, goes to showErrorMessage.
        switch (resultCode) {
            case 100:
                // The photo comes from SilentLivenessImageHolder, not from the Intent; a null or
                // empty array skips the upload, so no event is posted and the dialog never
                // appears.
                final byte[] imageData = SilentLivenessImageHolder.getImageData();
                if (null != imageData && imageData.length > 0) {
                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    Bitmap bmp = SSUtil.compressImage(originalBitmap, 20.0);
                    byte[] bytes = Utilss.Bitmap2Bytes(bmp);
                    // NO_WRAP keeps the Base64 text free of line breaks so it can go into the JSON
                    // request as is; it must be stored in ProcessValues.pic before posting,
                    // because onMessageEvent reads it from there.
                    String fileBase64Str = Base64.encodeToString(bytes, Base64.NO_WRAP);

                    ProcessValues.pic = fileBase64Str;
                    EventBus.getDefault().post(new Event(Event.IMAGE));

                }
                break;
            default:
                showErrorMessage(resultCode);
                break;
        }
    }
}
