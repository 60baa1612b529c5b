/*
 * Shows an ID card image passed in as the "image" byte extra. It Base64-encodes the image and
 * publishes it to SSValues.id2Head. It then requests OCR on a worker thread. The worker reports
 * back to mHandler with message 1 on success or 0 otherwise. On message 1 the handler writes the
 * parsed fields into tv_id2; for the front side it also stores the name and ID number in SSValues.
 * Unlike the capture activity, this screen sets no result and does not finish.
 */
package com.ralvitra.liveness.sample.idcard_captor;

import com.brilavex.verprocess.Settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.httpUtilsSS.HttpRequest;
import com.ralvitra.liveness.sample.httpUtilsSS.OcrResult;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.ralvitra.liveness.sample.utils.SSValues;

public class SampleIdcardResult extends Activity {

    private ImageView mOliveappLivenessImageView;
    private TextView tv_id2;
    /**
     * Starts empty and is replaced in onCreate before the worker thread reads it.
     */
    private String picData = "";
    private int cardType;
    private ProgressDialog mProgressDialog;
    private String ocrResult;
    public static final String TAG = "SampleIdcardResult";

    private final int ID2_FRONT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oliveapp_activity_sample_idcard_result);

        mOliveappLivenessImageView = (ImageView) findViewById(R.id.oliveappLivenessImageView);
        // A missing "image" extra gives null here, and reading its length on the next lines then
        // throws.
        byte[] imageData = getIntent().getByteArrayExtra("image");

        // The view is looked up by resource name at runtime; getIdentifier returns 0 when no such
        // id exists.
        tv_id2 = (TextView) findViewById(getResources().getIdentifier("tv_id2",
                "id", getPackageName()));

        Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        mOliveappLivenessImageView.setImageBitmap(bm);

        picData = Base64.encodeToString(imageData, Base64.NO_WRAP);

        // The encoded card image is published through SSValues.id2Head, where the liveness step
        // reads it.
        SSValues.id2Head = picData;

        Intent intent = getIntent();
        // This screen reads the side from the "frontOrback" extra, not "card_type"; the default 0
        // selects the back-side path.
        cardType = intent.getIntExtra("frontOrback",0);
        Utilss.logStr("cardType:"+cardType);
        // The dialog is shown before the worker starts, so it already exists when the handler's
        // disDlg runs.
        showDig();
        new Thread(runGetOcrResult).start();

    }

    private void showDig() {
        mProgressDialog = ProgressDialog.show(SampleIdcardResult.this, null, ProcessValues.ocrHint, true, false);
    }

    /**
     * Clearing the reference after dismissing makes repeated calls do nothing.
     */
    private void disDlg(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    Runnable runGetOcrResult = new Runnable() {
        @Override
        public void run() {
            try {
                // 272 marks the front side of the ID card
                if (cardType == 272) {
                    // The endpoint comes from Settings key "ocr.url", with the given default when
                    // the key is unset. The side code is "1" for the front and "2" in the else
                    // branch.
                    ocrResult = HttpRequest.getOcrResultInfo(getApplicationContext(), Settings.get("ocr.url", "https://203.0.113.76:6443"), picData, "1");
                } else {
                    ocrResult = HttpRequest.getOcrResultInfo(getApplicationContext(), Settings.get("ocr.url", "https://203.0.113.76:6443"), picData, "2");
                }
                // A valid response posts 1; an empty response or an exception posts 0, which
                // only closes the dialog.
                if (Utilss.checkStringValue(ocrResult)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
                Utilss.logStr("result:" + ocrResult);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(0);
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the main thread, so it can update tv_id2 directly. Message 0 only dismisses the
     * dialog, because no case matches it.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            disDlg();
            switch (msg.what) {
                case 1:
                    if (cardType == 272) {
                        Utilss.logStr("解析身份证正面");
                        OcrResult result = HttpRequest.parseOcrResultFront(ocrResult);
                        if (result != null) {
                            // The labels shown are name, gender, ethnicity, birth date, address
                            // and citizen ID number, each on its own line. For example, the name
                            // comes from getName().
                            tv_id2.setText("姓名：" + result.getName() + "\n" +
                                    "性别：" + result.getGender() + "\n" +
                                    "民族：" + result.getNation() + "\n" +
                                    "出生日期：" + result.getBirthday() + "\n" +
                                    "住址：" + result.getAddress() + "\n" +
                                    "公民身份证号：" + result.getId2Num());

                            // Only the front side publishes to SSValues; a null parse logs the
                            // failure and leaves the text view and SSValues as they were.
                            SSValues.id2Num = result.getId2Num();
                            SSValues.name = result.getName();

                        }else {
                            Utilss.logStr("解析身份证正面为null");
                        }
                    } else {
                        Utilss.logStr("解析身份证背面");
                        OcrResult result = HttpRequest.parseOcrResultBack(ocrResult);
                        // The back side shows the issuing authority and the validity start and end
                        // dates, and stores nothing in SSValues.
                        tv_id2.setText("签发机关：" + result.getAgency() + "\n" +
                                "有效期开始：" + result.getValidDateBegin() + "\n" +
                                "有效期结束：" + result.getValidDateEnd());

                    }
                    break;
            }

        }
    };

}
