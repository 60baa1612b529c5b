/*
 * Takes the ID card image handed over by the capture base activity, Base64-encodes it and shows a
 * progress hint. It then sends the image for OCR on a worker thread. The worker passes the outcome
 * back to mHandler on the main thread as message 1 or 1111. The handler closes the dialog and
 * parses the front or back result into ProcessValues. It then returns "ok" or "error" under the
 * "ocrResult" extra and finishes. The fields cardType, picData and ocrResult are written before
 * the step that reads them: onCreate, then the worker, then the handler.
 */
package com.ralvitra.liveness.sample.idcard_captor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.oliveapp.face.idcardcaptorsdk.captor.CapturedIDCardImage;
import com.velratix.tools.Values;
import com.ralvitra.liveness.sample.httpUtilsSS.HttpRequest;
import com.ralvitra.liveness.sample.httpUtilsSS.OcrResult;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.idcard_captor.view_controller.SampleIdcardCaptorMainActivity;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;

public class SampleIdcardCaptorActivity extends SampleIdcardCaptorMainActivity {

    /**
     * Read once in onCreate; 272 selects the front-side path, and any other value, including the
     * default 0, selects the back-side path.
     */
    private int cardType;
    private String picData;
    private ProgressDialog mProgressDialog;
    /**
     * Written by the worker thread before it posts 1111; the handler only reads it after that
     * message arrives.
     */
    private String ocrResult;

    private final int ID2_FRONT = 1111;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        cardType = intent.getIntExtra("card_type",0);
        Utilss.logStr("cardType:"+cardType);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFrameResult(final int flag) {
        super.onFrameResult(flag);
    }

    @Override
    public void onIDCardCaptured(CapturedIDCardImage data) {
        super.onIDCardCaptured(data);
        Utilss.logStr("data.idcardImageData:" + data.idcardImageData.length);

        // picData must be set before the thread starts, because the worker reads it as the upload
        // body.
        picData = Base64.encodeToString(data.idcardImageData, Base64.NO_WRAP);
        SSUtil.showDig(ProcessValues.ocrHint, this);
        // The network call runs off the main thread, and its outcome reaches the UI only through
        // mHandler messages.
        new Thread(runGetOcrResult).start();

    }

    Runnable runGetOcrResult = new Runnable() {
        @Override
        public void run() {
            try {

                // 272 marks the front side of the ID card
                if (cardType == 272) {
                    // The side code sent is "1" for cardType 272; every other cardType sends "2"
                    // in the branch below.
                    ocrResult = HttpRequest.getOcrResultProcess(getApplicationContext(), Values.IP, picData, "1",ProcessValues.appType,ProcessValues.subType,"");

                } else {
                    ocrResult = HttpRequest.getOcrResultProcess(getApplicationContext(), Values.IP, picData, "2",ProcessValues.appType,ProcessValues.subType,"");
                }

                // 1111 means checkStringValue accepted the response; 1 covers a rejected response
                // and, in the catch, any exception.
                if (Utilss.checkStringValue(ocrResult)) {
                    mHandler.sendEmptyMessage(1111);
                }else {
                    mHandler.sendEmptyMessage(1);
                }

                Utilss.logStr("result:" + ocrResult);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(1);
                e.printStackTrace();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on the main thread. Every message dismisses the dialog first.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SSUtil.disDig();
            switch (msg.what) {
                case 1:
                    Utilss.myToast(SampleIdcardCaptorActivity.this,"服务器解析失败");
                    // Result code 0 is used on every path, so the caller has to tell success from
                    // failure by the "ocrResult" extra alone.
                    setResult(0, new Intent().putExtra("ocrResult", "error"));
                    finish();
                    break;
                case 1111:
                    Intent intent = new Intent();
                    if (cardType == 272) {
                        Utilss.logStr("解析身份证正面");
                        OcrResult result = HttpRequest.parseOcrResultFront(ocrResult);
                        if (result != null) {
                            intent.putExtra("ocrResult", "ok");
                            // On the front side, the ID number and name go into the ProcessValues
                            // statics, where other classes can read them after this activity
                            // finishes.
                            ProcessValues.idNum = result.getId2Num();
                            ProcessValues.idName = result.getName();

                        }else {
                            intent.putExtra("ocrResult", "error");
                            Utilss.logStr("解析身份证正面为null");
                        }
                        setResult(0, intent);
                        finish();

                    } else {
                        Utilss.logStr("解析身份证背面");
                        OcrResult result = HttpRequest.parseOcrResultBack(ocrResult);
                        if (result != null) {
                            intent.putExtra("ocrResult", "ok");
                            // On the back side, only the validity start and end dates are kept; a
                            // null parse leaves the earlier ProcessValues values unchanged.
                            ProcessValues.startDate = result.getValidDateBegin();
                            ProcessValues.endDate = result.getValidDateEnd();
                        }else {
                            intent.putExtra("ocrResult", "error");
                            Utilss.logStr("解析身份证正面为null");
                        }
                        setResult(0, intent);
                        finish();
                    }

                    break;
            }

        }
    };

}
