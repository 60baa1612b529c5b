/*
 * Runs a two-step flow for downloading an identity credential. The user types or scans a name, an
 * 18-digit ID number and issue and expiry dates, then taps Next, which opens a liveness capture. A
 * result code of 100 stores the compressed face image and posts an EventBus event. The event
 * starts a chain of POSTs: encrypt envelope, download apply, a background pair of CtidAuthService
 * calls, then download request. The last step saves the credential in SPUtils and opens
 * ShowCode2Activity. A second path, checkRealName, runs background runnables that report back
 * through two main-thread Handlers, using fields as the only channel for their results.
 */
package com.rendavan.activity;

import com.brilavex.verprocess.Settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galtatix.identification.CtidAuthService;
import cn.galtatix.identification.IctidAuthService;
import cn.miletro.teeidentify_lib.third.CtidNum;
import cn.miletro.teeidentify_lib.third.Result;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.brilavex.verprocess.R;
import com.velratix.httputil.HttpRequestUtil;
import com.velratix.toolss.Utilss;
import com.velratix.view.DateTimePickDialog;
import com.ralvitra.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.Event;
import com.rendavan.bean.ctid.DownCopyApply;
import com.rendavan.bean.ctid.DownCopyApplyReturn;
import com.rendavan.bean.ctid.DownCopyRequest;
import com.rendavan.bean.ctid.DownCopyRequestReturn;
import com.rendavan.bean.ctid.EncryptEnvelope;
import com.rendavan.bean.ctid.EncryptEnvelopeReturn;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;
import com.rendavan.http.StringDialogCallback;
import com.rendavan.toolss.UtilVer;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.liveness.silent.SilentLivenessImageHolder;
import com.rendavan.bean.Values;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownLoadId2Copy2Activity extends BaseActivity {

    /**
     * Request codes passed to ActivityCompat.requestPermissions by requestPermission, one for each
     * permission it checks.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 101;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 102;
    private static final int PERMISSION_CAMERA = 103;
    ProgressDialog myDialog;
    private RelativeLayout re_id2Front, re_id2Back;
    private RelativeLayout btn_back;

    private EditText et_rzm, et_sfzh, et_realName;
    private TextView et_startDate, et_endDate;
    /**
     * Plain-text form values copied by checkRealName just before it starts a thread; the download
     * runnables read them on that thread.
     */
    private String sfz, xm, rzm, qfrq, jzrq, yxq;
    private Button btn_next;
    private AlertDialog.Builder alertDialog;
    private String id2CopyResult;
    CheckBox rb_cq, rb_five, rb_ten, rb_twenty, rb_changqi;

    LinearLayout lin_startDate, lin_endDate;
    private LinearLayout lin_endSelect;

    /**
     * Static reference set to the current instance in initWidgets, so it points at whichever
     * instance ran setup last.
     */
    public static Context context;

    View view_startDate, view_lastLine;
    View view_endSelect;

    private String etStr_idnum, etStr_name;
    private String activityType = "";
    private boolean isHaveOcr = true;
    /**
     * Reset to true by initPage on every resume, which makes checkRealName validate both dates.
     */
    private boolean isHaveDate = true;

    /**
     * Created in onCreate before any click can happen; getAuthCode calls it from a background
     * thread.
     */
    private CtidAuthService ctidAuthService;
    private boolean hasGotToken = false;
    /**
     * Form values captured when Next is tapped and read after the liveness round trip by
     * onMessageEvent and downCopyRequest, so edits made during capture do not change what is sent.
     */
    private String mName;
    private String mId;
    private String mSDate;
    private String mEDate;
    /**
     * Written by ssRunDownLoadId2 on its thread and read by brilavexHandler; an empty message
     * carries no payload, so the text travels through this field.
     */
    private String ssDownResult = "";
    /**
     * Filled by parseResult only when the server returns code "0".
     */
    private String ssIdxDownUrl, ssWzDownUrl;

    /**
     * Builds HttpParams from the copied form fields and calls HttpVer.downIdCopy on the running
     * thread. A non-empty reply, as judged by Utilss.checkStringValue, posts SUCCESS_RESULT; an
     * empty reply or any exception posts ERROR_CONNECT.
     */
    Runnable ssRunDownLoadId2 = new Runnable() {
        public void run() {
            try {
                HttpParams params = HttpParams.createDownLoadId2Copy(DownLoadId2Copy2Activity.this);
                params.setIdNum(sfz);
                params.setIdName(xm);
                params.setDateStart(qfrq);
                params.setDateEnd(jzrq);
                params.setYzm(rzm);
                params.setYxq(yxq);
                ssDownResult = HttpVer.downIdCopy(getApplicationContext(), params);
                UtilVer.logStr("loginResult:" + ssDownResult);
                if (Utilss.checkStringValue(ssDownResult)) {
                    brilavexHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                } else {
                    brilavexHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                brilavexHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }

    };

    /**
     * Stores the download text in id2CopyResult and posts SUCCESS_RESULT whatever the text says;
     * mHandler decides success by comparing the text.
     */
    Runnable runDownLoadId2 = new Runnable() {
        public void run() {
            id2CopyResult = HttpRequestUtil.downloadID2Copy(rzm, sfz, qfrq, jzrq, xm, yxq);
            mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
        }
    };

    Runnable runDownLoadId2New = new Runnable() {
        public void run() {
            // Sets the shared static ProcessValues.loginName before the download call that runs on
            // this same thread.
            ProcessValues.loginName = UtilVer.getLoginName(DownLoadId2Copy2Activity.this);
            id2CopyResult = HttpRequestUtil.downloadID2CopySS(DownLoadId2Copy2Activity.this, rzm, sfz, qfrq, jzrq, xm, yxq);
            mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
        }
    };
    /**
     * Created without a Looper while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread. Each message first dismisses the progress dialog opened
     * by SSUtil.showDig.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            SSUtil.disDig();
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    alertText("", "请检查网络连接");
                    break;
                case Values.SUCCESS_RESULT:
                    Utilss.showToast(getApplicationContext(), id2CopyResult);
                    // Only this exact server text closes the screen; any other text is shown as a
                    // toast and the form stays open for another try.
                    if (id2CopyResult.equals("下载成功")) {
                        finish();
                    }
                    break;

                case Values.ERROR_PARSERESULT:
                    alertText("", "解析服务器返回数据失败");
                    break;

                case Values.ERROR_OCR_INTERNET:
                    Utilss.showToast(getApplicationContext(), "请检查网络");
                    break;

                case Values.ERROR_OCR_MESSAGE:
                    Utilss.showToast(getApplicationContext(), msg.getData().getString("error"));
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Main-thread handler for ssRunDownLoadId2. It closes the progress dialog and hands the reply
     * to parseResult on success.
     */
    Handler brilavexHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SSUtil.disDig();
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    alertText("", "请检查网络连接");
                    break;

                case Values.SUCCESS_RESULT:
                    parseResult(ssDownResult);
                    break;

                case Values.ERROR_PARSERESULT:
                    alertText("", "解析服务器返回数据失败");
                    break;

                case Values.ERROR_OCR_INTERNET:
                    Utilss.showToast(getApplicationContext(), "请检查网络");
                    break;

                case Values.ERROR_OCR_MESSAGE:
                    Utilss.showToast(getApplicationContext(), msg.getData().getString("error"));
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Must run before any listener or alertText call, because it creates alertDialog and binds
     * every view field used later. rb_cq gets OnRadioClick, while the four period boxes share
     * RadioDate.
     */
    private void initWidgets() {

        et_rzm = (EditText) findViewById(R.id.et_rzm);
        et_realName = (EditText) findViewById(R.id.et_realName);
        et_sfzh = (EditText) findViewById(R.id.et_sfzh);

        re_id2Front = (RelativeLayout) findViewById(R.id.ocr_realName);
        re_id2Back = (RelativeLayout) findViewById(R.id.lin_id2Back);
        re_id2Front.setOnClickListener(new BtnOck());
        re_id2Back.setOnClickListener(new BtnBackOck());


        et_startDate = (TextView) findViewById(R.id.et_startDate);
        et_endDate = (TextView) findViewById(R.id.et_endDate);
        et_startDate.setOnClickListener(new startDate());


        rb_cq = (CheckBox) findViewById(R.id.rb_cq);
        rb_five = (CheckBox) findViewById(R.id.rb_fiveYears);
        rb_ten = (CheckBox) findViewById(R.id.rb_tenYears);
        rb_twenty = (CheckBox) findViewById(R.id.rb_twentyYears);
        rb_changqi = (CheckBox) findViewById(R.id.rb_changqi);


        lin_startDate = (LinearLayout) findViewById(R.id.lin_startDate);
        lin_endDate = (LinearLayout) findViewById(R.id.lin_endDate);


        view_startDate = findViewById(R.id.view_startDate);
        view_lastLine = findViewById(R.id.last_line);


        context = this;
        /**
         * 返回
         */
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new BtnBack());

        btn_next = (Button) findViewById(R.id.btn_next);
        alertDialog = new AlertDialog.Builder(this);
        myDialog = new ProgressDialog(this);

        rb_cq.setOnClickListener(new OnRadioClick());

        rb_five.setOnClickListener(new RadioDate());
        rb_ten.setOnClickListener(new RadioDate());
        rb_twenty.setOnClickListener(new RadioDate());
        rb_changqi.setOnClickListener(new RadioDate());

        lin_endSelect = (LinearLayout) findViewById(R.id.iin_endSelect);
        view_endSelect = findViewById(R.id.view_endSelect);

    }

    /**
     * Clears only the four period boxes and leaves rb_cq alone. RadioDate calls it before checking
     * one box, so those boxes act as a single choice.
     */
    private void setRadioFalse() {
        Utilss.logStr("setRadioFalse");
        rb_five.setChecked(false);
        rb_ten.setChecked(false);
        rb_twenty.setChecked(false);
        rb_changqi.setChecked(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_id2_copy2);

        EventBus.getDefault().register(this);

        // When the stored "ctid" equals the stored "phone", downCopyRequest has already saved a
        // credential for this phone, so the screen jumps to ShowCode2Activity. Otherwise stale
        // credential keys are cleared. finish() does not return, so the setup below still runs in
        // both cases.
        if (!SPUtils.getInstance().getString("phone").equals(SPUtils.getInstance().getString("ctid"))) {
            removeSPForCTID();
        } else {
            startActivity(new Intent(this, ShowCode2Activity.class));
            finish();
        }

        // Setup exceptions are printed and swallowed so the activity still displays.
        try {
            initWidgets();
            editInputFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ctidAuthService = new CtidAuthService(this);

        // Checks run in order and stop at the first failure. The name must be non-empty, the ID
        // exactly 18 characters, and both dates non-empty. The auth code field is not checked on
        // this path. Request code 100 marks the liveness launch.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mName = et_realName.getText().toString().trim();
                mId = et_sfzh.getText().toString().trim();
                mSDate = et_startDate.getText().toString().trim();  //签发日期
                mEDate = et_endDate.getText().toString().trim();    //截至日期
                et_rzm.getText().toString().trim();

                if (mName.isEmpty()) {
                    UtilVer.showToast("请输入姓名");
                    return;
                }

                if (mId.isEmpty() || mId.length() !=18) {
                    UtilVer.showToast("请输入有效身份证");
                    return;
                }

                if (mSDate.isEmpty()) {
                    UtilVer.showToast("请填写开始日期");
                    return;
                }

                if (mEDate.isEmpty()) {
                    UtilVer.showToast("请填写结束日期");
                    return;
                }

                startActivityForResult(new Intent(DownLoadId2Copy2Activity.this, SilentLivenessActivity.class), 100);
            }
        });
    }


    /**
     * 限制EditText可以输入多少个汉字
     */
    private void editInputFilter() {
        Utilss.setEditTextLimitWithLength(et_realName, 15);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            initPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a View so it can serve as a click handler, and only starts checkRealName.
     */
    public void BtnCerNext(View v) {
        Utilss.logStr("开始认证  BtnCerNext");
        checkRealName();
    }

    /**
     * Validates the form, converts the dates and starts runDownLoadId2New on a new thread. Any
     * exception, including a date shorter than eight characters, is printed and the method ends
     * with no download.
     */
    private void checkRealName() {
        try {

            String idNum = Utilss.getEtValue(et_sfzh);
            if (Utilss.etFormat(et_realName) && Utilss.etFormat(et_sfzh)) {
                if (idNum.trim().length() == 15) {
                    Utilss.idcard15to18(idNum);
                    return;
                }

                // Utilss.isValidate18Idcard rejects the number only when it is non-empty.
                if ((Utilss.checkStringValue(idNum) && !Utilss.isValidate18Idcard(idNum))) {
                    alertText("", "身份证号码不合法,请检查");
                    return;
                }

                if (isHaveDate) {
                    if (!Utilss.tvFormat(et_startDate)) {
                        alertText("", "请填写开始日期");
                        return;
                    } else if (!Utilss.tvFormat(et_endDate)) {
                        alertText("", "请填写结束日期");
                        return;
                    } else {
                        if (!Utilss.comDate(et_startDate, et_endDate)) {
                            alertText("", "结束日期必须大于开始日期");
                            return;
                        }
                    }
                }


                if (!Utilss.checkStringValue(Utilss.getEtValue(et_rzm))) {
                    alertText("", "请填写认证码");
                    return;
                }

                // The auth code must be exactly 8 characters after Utilss.getEtValue.
                if (Utilss.getEtValue(et_rzm).length() != 8) {
                    alertText("", "认证码位数不正确，请填写8位认证码");
                    return;
                }

                Utilss.logStr("开始认证");

                // The dialog opened here is closed by mHandler once the thread reports back.
                SSUtil.showDig("正在下载居民身份证网上凭证...", this);

                rzm = Utilss.getEtValue(et_rzm);
                sfz = Utilss.getEtValue(et_sfzh);
                xm = Utilss.getEtValue(et_realName);
                qfrq = Utilss.getTvValue(et_startDate);
                jzrq = Utilss.getTvValue(et_endDate);

                // Expects yyyyMMdd; for example "20150310" becomes "2015-03-10".
                qfrq = qfrq.substring(0, 4) + "-" + qfrq.substring(4, 6) + "-" + qfrq.substring(6, 8);

                // The long-term label ("长期") replaces a date, so the validity value becomes
                // "00000000" and jzrq keeps the label.
                if (jzrq.trim().equals("长期")) {
                    yxq = "00000000";
                } else {
                    jzrq = jzrq.substring(0, 4) + "-" + jzrq.substring(4, 6) + "-" + jzrq.substring(6, 8);

                    // Validity is the difference in year digits only; for example, 2015-03-10 to
                    // 2025-03-10 gives "10", ignoring month and day.
                    int yxqLen = Integer.parseInt(jzrq.substring(0, 4)) - Integer.parseInt(qfrq.substring(0, 4));
                    yxq = String.valueOf(yxqLen);
                }
                Utilss.logStr("sfz:" + sfz + "\nxm:" + xm + "\nqfrq:" + qfrq + "\njzrq:" + jzrq + "\nyxq:" + yxq);


                new Thread(runDownLoadId2New).start();
            } else {
                alertText("", "请将信息输入完整");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs from onResume on every return to the screen, including after the capture activities.
     */
    private void initPage() throws Exception {


        isHaveDate = true;

        return;
    }


    /**
     * 证件正面识别
     */
    class BtnOck implements View.OnClickListener {

        /**
         * Same action as btnOcr, for the front-side view bound in initWidgets.
         */
        public void onClick(View v) {
            Utilss.logStr("btnOcr");
            id2Front();
        }
    }

    /**
     * 证件背面识别
     */
    class BtnBackOck implements View.OnClickListener {

        /**
         * Same action as btnOcrBack, for the back-side view bound in initWidgets.
         */
        public void onClick(View v) {
            Utilss.logStr("btnOcrBack");
            id2Back();
        }
    }


    /**
     * Public View-taking twin of BtnOck, usable as a click handler.
     */
    public void btnOcr(View v) {
        Utilss.logStr("btnOcr");
        id2Front();
    }


    public void btnOcrBack(View v) {
        Utilss.logStr("btnOcrBack");
        id2Back();
    }

    /**
     * Opens SampleIdcardCaptorActivity with request code 0, which onActivityResult treats as the
     * front side. The capture starts only if requestPermission returns true. Otherwise a
     * permission prompt and a toast appear, and the user must tap again after granting.
     */
    private void id2Front() {

        Intent intent = new Intent(DownLoadId2Copy2Activity.this, SampleIdcardCaptorActivity.class);
        intent.putExtra("card_type", 272);
        intent.putExtra("capture_mode", 16);
        intent.putExtra("duration_time", 10);
        if (requestPermission()) {
            startActivityForResult(intent, 0);
        } else {
            myToast("请打开相机权限");
        }
    }

    /**
     * Same as id2Front but with card_type 273 and request code 1, which onActivityResult treats as
     * the back side holding the dates.
     */
    private void id2Back() {
        Intent intent = new Intent(DownLoadId2Copy2Activity.this, SampleIdcardCaptorActivity.class);
        intent.putExtra("card_type", 273);
        intent.putExtra("capture_mode", 16);
        intent.putExtra("duration_time", 10);
        if (requestPermission()) {
            startActivityForResult(intent, 1);
        } else {
            myToast("请打开相机权限");
        }
    }


    /**
     * Reads the capture outcome from static ProcessValues fields set by the capture screens, not
     * from the result Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UtilVer.logStr("requestCode - " + requestCode);
        UtilVer.logStr("resultCode - " + resultCode);
        // Request code 0 fills the name and ID fields, but only when both values are non-empty;
        // otherwise it shows a parse-failure toast.
        if (requestCode == 0) {  //身份证
            if (Utilss.checkStringValue(ProcessValues.idName) && Utilss.checkStringValue(ProcessValues.idNum)) {  //正面
                et_sfzh.setText(ProcessValues.idNum);
                et_realName.setText(ProcessValues.idName);
                Utilss.logStr("idnum:" + ProcessValues.idNum + "\nidName:" + ProcessValues.idName);
            } else {
                myToast("身份证照片信息解析失败");

            }
        } else if (requestCode == 1) {
            Utilss.logStr("startDate:" + ProcessValues.startDate + "\nendDate:" + ProcessValues.endDate);
            if (Utilss.checkStringValue(ProcessValues.startDate) && Utilss.checkStringValue(ProcessValues.endDate)) {  //背面
                et_startDate.setText(ProcessValues.startDate);
                et_endDate.setText(ProcessValues.endDate);
            } else {
                myToast("身份证照片信息解析失败");
            }
        }

        // This check runs for every request code. Result code 100 means a liveness image; any
        // other result code, including those from the ID captures, goes to showErrorMessage.
        if (resultCode == 100) {
            byte[] dataImage = SilentLivenessImageHolder.getImageData();
            if (dataImage != null && dataImage.length > 0) {
                // Decodes the held JPEG-style bytes and compresses them with SSUtil.compressImage.
                // The Base64 NO_WRAP string becomes ProcessValues.pic, which onMessageEvent saves
                // before starting the download chain.
                Bitmap bitmap = SSUtil.compressImage(BitmapFactory.decodeByteArray(dataImage, 0, dataImage.length), 20.00);
                ProcessValues.pic = Base64.encodeToString(com.velratix.toolss.Utilss.Bitmap2Bytes(bitmap), Base64.NO_WRAP);
                EventBus.getDefault().post(new Event(Event.IMAGE));
            }
        } else {
            showErrorMessage(resultCode);
        }
    }


    /**
     * alert提示信息
     *
     * @param msg
     */
    private void alertText(final String title, final String msg) {
        // Runs on the UI thread so background runnables and parseResult can call it. It reuses the
        // single builder from initWidgets, and the dialog title is always the fixed string.
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setTitle("提示").setMessage(msg)
                        .setPositiveButton("确定", null).show();
            }
        });
    }


    class OnRadioClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing then setting forces the box to stay checked, even when the click itself
            // toggled it off.
            rb_cq.setChecked(false);
            rb_cq.setChecked(true);
            Utilss.logStr("radio RadioClick");
            et_endDate.setText("长期");
        }

    }

    /**
     * radio 监听
     */
    class OnChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_cq) {
                Utilss.logStr("radio checked");
                et_endDate.setText("长期");
                rb_cq.setChecked(true);
            }
        }

    }

    private String dateFormat(String date) {
        return (date.substring(0, 4) + "." + date.substring(4, 6)
                + "." + date.substring(6, 8));
    }


    /**
     * 单选框监听
     */
    class RadioDate implements View.OnClickListener {

        /**
         * Derives the end date by adding whole years to the start date. For a start of "20150310"
         * and ten years, 2015 + 10 is added as integers first, then "0310" is appended, giving
         * "20250310".
         */
        @Override
        public void onClick(View v) {
            // Requires a start date first; without one it shows a prompt and unchecks all four
            // boxes.
            if (!Utilss.tvFormat(et_startDate)) {
                alertText("", "请先选择开始日期");
                setRadioFalse();

                return;
            }

            String startDateText = et_startDate.getText().toString();
            Utilss.logStr("startDate" + startDateText);
            String year = startDateText.substring(0, 4);
            if (v.getId() == R.id.rb_fiveYears) {
                Utilss.logStr("five years");
                setRadioFalse();
                rb_five.setChecked(true);
                String endDate = Integer.parseInt(year) + 5 + startDateText.substring(4, startDateText.length());
                et_endDate.setText(endDate);
            } else if (v.getId() == R.id.rb_tenYears) {
                Utilss.logStr("ten years");
                setRadioFalse();
                rb_ten.setChecked(true);
                String endDate = Integer.parseInt(year) + 10 + startDateText.substring(4, startDateText.length());
                et_endDate.setText(endDate);
            } else if (v.getId() == R.id.rb_twentyYears) {
                setRadioFalse();
                rb_twenty.setChecked(true);
                String endDate = Integer.parseInt(year) + 20 + startDateText.substring(4, startDateText.length());
                et_endDate.setText(endDate);
            } else if (v.getId() == R.id.rb_changqi) {
                setRadioFalse();
                rb_changqi.setChecked(true);

                et_endDate.setText("长期");
            }
        }

    }


    class endDate implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DateTimePickDialog pickDialog = new DateTimePickDialog(DownLoadId2Copy2Activity.this, "");
            CheckBox rbox[] = new CheckBox[]{rb_five, rb_ten, rb_twenty, rb_changqi};
            pickDialog.dateTimePicKDialog(et_endDate, rbox, true);
        }

    }

    class startDate implements View.OnClickListener {
        /**
         * 获取开始日期
         */
        @Override
        public void onClick(View v) {
            // Opens the date picker that writes straight into et_startDate.
            DateTimePickDialog pickDialog = new DateTimePickDialog(DownLoadId2Copy2Activity.this, "");
            pickDialog.dateTimePicKDialog(et_startDate, false);
        }

    }

    class BtnBack implements View.OnClickListener {

        /**
         * The back button only finishes; nothing in flight is cancelled here.
         */
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Broadcasts the given action with the "currentactivity" and "status" extras for any
     * registered receiver.
     */
    public void sendMessage(String action, String currentActivity, int status) {
        Intent intent = new Intent();
        //设置intent的Action属性
        intent.setAction(action);
        //携带数据
        intent.putExtra("currentactivity", currentActivity);
        intent.putExtra("status", status);
        //发送广播
        sendBroadcast(intent);
    }

    /**
     * request storage and camera permissions
     */
    private boolean requestPermission() {
        // Checks write storage, then read storage, then camera. It requests only the first missing
        // permission and returns false right away, so up to three taps may be needed before
        // capture starts.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CAMERA);
            return false;
        }
        return true;
    }

    private void myToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects a JSON object with string "code" and "message". Code "0" stores the two URIs; any
     * other code shows the server message. A non-object reply or a missing key raises an
     * exception, which becomes ERROR_PARSERESULT on mHandler.
     */
    private void parseResult(String result) {
        try {
            JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
            String code = obj.getString("code");
            String message = obj.getString("message");
            if (code.equals("0")) {
                ssIdxDownUrl = obj.getString("idxuri");
                ssWzDownUrl = obj.getString("wzuri");
                UtilVer.logStr("ssidxUrl:" + ssIdxDownUrl + "ssezDownUrl:" + ssWzDownUrl);
            } else {
                alertText("服务器返回", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }

    }

    /**
     * Values read from Settings with a fallback default. They are sent in the download apply and
     * request bodies and passed to getAuthIDCardData.
     */
    private String customerNum = Settings.get("operator.customer_num", "YOUR_CUSTOMER_NUM");     //用户编号
    private String appName = "SampleApp";   //应用名称
    private String organizeId = Settings.get("operator.organize_id", "YOUR_ORGANIZE_ID");  //所分配的组织机构代码
    private String appID = Settings.get("operator.app_id", "YOUR_APP_ID");  //所分配的应用标识
    /**
     * Sent as a string in both the apply and request bodies, not parsed as a number.
     */
    private String authMode = "0x10";  //认证方式

    /**
     * First step of the chain. It posts the ID number, name and two dates as JSON in the "jsonreq"
     * form field. The parsed EncryptEnvelopeReturn is passed on without a success check, because
     * its authApplyRetainData is needed later by downCopyRequest.
     */
    private void send4Data(String idCardNum, String name, String startDate, String endDate) {
        EncryptEnvelope encryptEnvelope = new EncryptEnvelope("",
                "",
                idCardNum,
                "",
                "",
                "",
                name,
                startDate,
                endDate,
                "");
        PostRequest<String> post = OkGo.<String>post(HttpVer.url_encryptEnvelope)
                .params("jsonreq", new Gson().toJson(encryptEnvelope));
        post.tag(this)
                .execute(new StringDialogCallback(this, "正在下载网证") {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        EncryptEnvelopeReturn encryptEnvelopeReturn = new Gson().fromJson(response.body(), EncryptEnvelopeReturn.class);
                        downloadApply(encryptEnvelopeReturn);
                    }
                });
    }

    /**
     * Second step, and also the target of the retry button in downCopyRequest with the same
     * envelope. Success carries randomNumber and businessSerialNumber forward to getAuthCode;
     * failure shows errorDesc and stops the chain.
     */
    private void downloadApply(final EncryptEnvelopeReturn encryptEnvelopeReturn) {
        DownCopyApply downCopyApply = new DownCopyApply(appName,
                "1234",
                authMode,
                "1234",
                customerNum,
                "1234",
                UtilVer.getCurrentTime());
        PostRequest<String> post = OkGo.<String>post(HttpVer.url_downCopyApply)
                .params("jsonreq", new Gson().toJson(downCopyApply));
        post.tag(this)
                .execute(new StringDialogCallback(this, "正在下载网证") {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                DownCopyApplyReturn downCopyApplyReturn = new Gson().fromJson(response.body(), DownCopyApplyReturn.class);
                if (downCopyApplyReturn.success) {
                    getAuthCode(downCopyApplyReturn, encryptEnvelopeReturn);
                } else {
                    UtilVer.showToast(downCopyApplyReturn.errorDesc);
                }
            }
        });
    }

    /**
     * Runs the two CtidAuthService calls on a pool thread, both using the same randomNumber from
     * the apply step. It then returns to the UI thread, because downCopyRequest builds an OkGo
     * request whose callback opens dialogs.
     */
    private void getAuthCode(final DownCopyApplyReturn applyReturn, final EncryptEnvelopeReturn encryptEnvelopeReturn) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Result<String> result_getAuthCode = ctidAuthService.getAuthCodeData(applyReturn.randomNumber);
                UtilVer.logStr("getAuthCode " + result_getAuthCode.msg);
                UtilVer.logStr("getAuthCode " + result_getAuthCode.value);
                UtilVer.logStr("getAuthCode " + result_getAuthCode.code);

                // Builds ID card data with type 3, a null value, an empty byte array and the
                // configured organization and app IDs.
                IctidAuthService.IdCardData idData = new IctidAuthService.IdCardData(3, null, new byte[0], organizeId, appID);
                final Result<String> result_getIdDate_withInternetCer = ctidAuthService.getAuthIDCardData(applyReturn.randomNumber, idData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downCopyRequest(result_getAuthCode, result_getIdDate_withInternetCer, encryptEnvelopeReturn, applyReturn);
                    }
                });
            }
        });
    }

    /**
     * Final step. It combines the envelope retain data, the auth code value, the serial number
     * from the apply step and the ID data value into one request.
     */
    private void downCopyRequest(Result<String> result_getAuthCode, Result<String> result_getIdDate_withInternetCer, final EncryptEnvelopeReturn encryptEnvelopeReturn, final DownCopyApplyReturn applyReturn) {
        final DownCopyRequest copyRequest = new DownCopyRequest(appName,
                encryptEnvelopeReturn.authApplyRetainData,
                result_getAuthCode.value,
                authMode,
                applyReturn.businessSerialNumber,
                customerNum,
                result_getIdDate_withInternetCer.value,
                "",
                UtilVer.getCurrentTime());
        PostRequest<String> post = OkGo.<String>post(HttpVer.url_downCopyRequest)
                .tag(this)
                .params("jsonreq", new Gson().toJson(copyRequest));
        post.execute(new StringDialogCallback(this, "正在下载网证") {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                DownCopyRequestReturn downCopyRequestReturn = new Gson().fromJson(response.body(), DownCopyRequestReturn.class);
                if (downCopyRequestReturn.success) {
                    // Only result "0" counts as a download. ctidInfo is Base64-decoded, and
                    // CtidAuthService.getCtidNum extracts the number and valid date.
                    switch (downCopyRequestReturn.authResultRetainData.result) {
                        case "0":
                            Result<CtidNum> ctidNumResult = CtidAuthService.getCtidNum(Base64.decode(downCopyRequestReturn.authResultRetainData.ctidInfo,Base64.DEFAULT));
                            // Saves the phone under "ctid", which makes onCreate skip straight to
                            // ShowCode2Activity on the next launch, alongside the decoded
                            // credential and the typed name and ID.
                            SPUtils.getInstance().put("ctid",SPUtils.getInstance().getString("phone"));
                            SPUtils.getInstance().put("ctidInfo",downCopyRequestReturn.authResultRetainData.ctidInfo);
                            SPUtils.getInstance().put("ctidNum",ctidNumResult.value.ctidNum);
                            SPUtils.getInstance().put("ctidDate",ctidNumResult.value.validDate);
                            SPUtils.getInstance().put("ctidId", mId);
                            SPUtils.getInstance().put("ctidName", mName);

                            startActivity(new Intent(DownLoadId2Copy2Activity.this, ShowCode2Activity.class));
                            finish();
                            break;
                        default:
                            UtilVer.showToast("下载失败 authResult = " + downCopyRequestReturn.authResult);
                            // Drops the face image saved by onMessageEvent, so a failed download
                            // leaves no stored picture.
                            SPUtils.getInstance().remove("ctidPic");
                            break;
                    }
                } else {
                    // Non-cancelable, so the user must choose. Exit calls onBackPressed; retry
                    // restarts from downloadApply with the same envelope, skipping send4Data.
                    new AlertDialog.Builder(DownLoadId2Copy2Activity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage(downCopyRequestReturn.errorDesc)
                            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            })
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadApply(encryptEnvelopeReturn);
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so this instance stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread after onActivityResult posts Event.IMAGE. It saves the Base64
     * face image under "ctidPic" and starts the POST chain with the fields captured on the Next
     * click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.type == Event.IMAGE) {
            SPUtils.getInstance().put("ctidPic", ProcessValues.pic);
            send4Data(mId, mName, mEDate, mSDate);
        }
    }

    /**
     * Static, so it can run without an instance. It removes every key downCopyRequest writes plus
     * "ctidPic" and "ctidPid", and removing a key that is absent is harmless.
     */
    public static void removeSPForCTID() {
        SPUtils.getInstance().remove("ctid");
        SPUtils.getInstance().remove("ctidInfo");
        SPUtils.getInstance().remove("ctidNum");
        SPUtils.getInstance().remove("ctidDate");
        SPUtils.getInstance().remove("ctidPic");
        SPUtils.getInstance().remove("ctidId");
        SPUtils.getInstance().remove("ctidName");
        SPUtils.getInstance().remove("ctidPid");
    }
}
