/*
 * Collects a name, ID number, validity dates and an 8-digit code, checks them on the UI thread and
 * then requests a download of an ID credential on a background thread. The fields can also be
 * filled by launching SampleIdcardCaptorActivity, which hands its results back through static
 * ProcessValues fields that onActivityResult reads. The end date can be picked directly or derived
 * from the start year with the period checkboxes. checkRealName copies the inputs into shared
 * fields just before starting the worker, and the worker reads them. The worker's result reaches
 * mHandler, which dismisses the progress dialog, shows the text as a toast and closes the screen
 * on the success text.
 */
package com.rendavan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

import com.brilavex.verprocess.R;
import com.velratix.BaseActivity;
import com.velratix.httputil.HttpRequestUtil;
import com.velratix.toolss.Utilss;
import com.velratix.view.DateTimePickDialog;
import com.ralvitra.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.bean.Values;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DownLoadId2CopyActivity extends BaseActivity {
    /**
     * Static reference to the running instance, assigned in initWidgets.
     */
    public static Context context;
    private RelativeLayout btn_back;
    private Button btn_next;
    ProgressDialog myDialog;

    private AlertDialog.Builder alertDialog;
    private EditText et_realName, et_sfzh;
    private EditText et_rzm;
    private RelativeLayout re_id2Front;
    private RelativeLayout re_id2Back;
    private TextView et_startDate, et_endDate;
    CheckBox rb_cq, rb_five, rb_ten, rb_twenty, rb_changqi;
    private LinearLayout lin_endSelect;
    View view_startDate, view_lastLine, view_endSelect;
    LinearLayout lin_startDate, lin_endDate;
    /**
     * Written by checkRealName on the UI thread right before a worker starts, then read by the
     * runnables. After conversion qfrq and jzrq are in yyyy-MM-dd form, and yxq holds a year
     * difference or "00000000".
     */
    private String jzrq, qfrq, sfz, xm, rzm, yxq;
    private String ssWzDownUrl;
    private String ssIdxDownUrl;
    private String activityType = "";
    private boolean isHaveOcr = true;
    /**
     * Gates the three date checks in checkRealName; initPage sets it back to true on every resume.
     */
    private boolean isHaveDate = true;
    private boolean hasGotToken = false;
    /**
     * Request codes passed to ActivityCompat.requestPermissions, one per permission.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 101;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 102;
    private static final int PERMISSION_CAMERA = 103;
    private String etStr_idnum;
    private String etStr_name;

    /**
     * Must run after setContentView, because every lookup here goes through findViewById on the
     * inflated layout. rb_cq gets OnRadioClick, while the four period boxes share RadioDate.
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
        et_endDate.setOnClickListener(new endDate());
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
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new BtnBack());
        btn_next = (Button) findViewById(R.id.btn_next);

        // One builder serves every alertText call, so each dialog is built from whatever the
        // previous call left set on it.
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
     * Clears the four period boxes but not rb_cq. RadioDate calls this before checking the tapped
     * box, so only one period stays checked.
     */
    private void setRadioFalse() {
        Utilss.logStr("setRadioFalse");

        rb_five.setChecked(false);
        rb_ten.setChecked(false);
        rb_twenty.setChecked(false);
        rb_changqi.setChecked(false);
    }

    /**
     * Sets the end date to the long-term text when the checked id is rb_cq.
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

    /**
     * The tap has already toggled the box, so setting it false and then true leaves rb_cq checked
     * even when the tap unchecked it.
     */
    class OnRadioClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            rb_cq.setChecked(false);
            rb_cq.setChecked(true);
            Utilss.logStr("radio RadioClick");
            et_endDate.setText("长期");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_down_load_id2_copy);
        // A failure during setup is only printed, which can leave later view fields null.
        try {
            initWidgets();
            editInputFilter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editInputFilter() {
        // Caps the name field at 15 characters.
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
     * Takes a View argument, which fits a layout onClick callback; it only starts validation.
     */
    public void BtnCerNext(View v) {
        Utilss.logStr("开始认证  BtnCerNext");
        checkRealName();
    }

    /**
     * Checks run in a fixed order, and the first failure shows a dialog and stops. The date
     * handling expects 8-digit yyyyMMdd text, for example start "20150310" and end "20250310". Any
     * exception is caught and printed.
     */
    private void checkRealName() {
        try {
            // Read before the widening below, which reassigns it inline so the later checks see
            // the 18-digit value.
            String etValue_idnum = Utilss.getEtValue(et_sfzh);
            if (Utilss.etFormat(et_realName) && Utilss.etFormat(et_sfzh)) {
                // A 15-digit number is widened to 18 digits in the field, then checked and sent like
                // any other.
                if (etValue_idnum.trim().length() == 15) {
                    et_sfzh.setText(etValue_idnum = Utilss.idcard15to18(etValue_idnum));
                }
                // Flags the number only when it is non-empty and fails the 18-digit check.
                if (Utilss.checkStringValue(etValue_idnum) && !Utilss
                        .isValidate18Idcard(etValue_idnum)) {
                    alertText("", "身份证号码不合法,请检查");
                } else if (isHaveDate && !Utilss.tvFormat(et_startDate)) {
                    alertText("", "请填写开始日期");
                } else if (isHaveDate && !Utilss.tvFormat(et_endDate)) {
                    alertText("", "请填写结束日期");
                } else if (isHaveDate && Utilss.tvFormat(et_startDate) && Utilss.tvFormat
                        (et_endDate) && !Utilss.comDate(et_startDate, et_endDate)) {
                    alertText("", "结束日期必须大于开始日期");
                } else if (!Utilss.checkStringValue(Utilss.getEtValue(et_rzm))) {
                    alertText("", "请填写认证码");
                } else if (Utilss.getEtValue(et_rzm).length() != 8) {
                    alertText("", "认证码位数不正确，请填写8位认证码");
                } else {
                    Utilss.logStr("开始认证");
                    // The dialog shown here is dismissed in mHandler by SSUtil.disDig.
                    SSUtil.showDig("正在下载居民身份证网上凭证...", this);
                    rzm = Utilss.getEtValue(et_rzm);
                    sfz = Utilss.getEtValue(et_sfzh);
                    xm = Utilss.getEtValue(et_realName);
                    qfrq = Utilss.getTvValue(et_startDate);
                    jzrq = Utilss.getTvValue(et_endDate);
                    // For example, "20150310" becomes "2015-03-10".
                    qfrq = qfrq.substring(0, 4) + "-" + qfrq.substring(4, 6) + "-" + qfrq
                            .substring(6, 8);
                    // For a long-term end, jzrq keeps the long-term text and yxq is the fixed
                    // "00000000".
                    if (jzrq.trim().equals("长期")) {
                        yxq = "00000000";
                    } else {
                        jzrq = jzrq.substring(0, 4) + "-" + jzrq.substring(4, 6) + "-" + jzrq
                                .substring(6, 8);
                        // Only the years are compared. Example: 2025 - 2015 gives yxq "10"; month
                        // and day play no part.
                        yxq = String.valueOf(Integer.parseInt(jzrq.substring(0, 4))
                                - Integer.parseInt(qfrq.substring(0, 4)));
                    }

                    Utilss.logStr("sfz:" + sfz + "\nxm:" + xm + "\nqfrq:" + qfrq
                            + "\njzrq:" + jzrq + "\nyxq:" + yxq);

                    // Only runDownLoadId2New is started from here; its result arrives through
                    // mHandler, not brilavexHandler.
                    new Thread(runDownLoadId2New).start();
                }
            } else {
                alertText("", "请将信息输入完整");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ssDownResult = "";
    /**
     * Result is written on a worker thread and read in brilavexHandler after message 2 is posted.
     */
    Runnable ssRunDownLoadId2 = new Runnable() {
        @Override
        public void run() {
            try {
                // Fills the request from the shared fields that checkRealName set.
                HttpParams params = HttpParams.createDownLoadId2Copy(DownLoadId2CopyActivity.this);

                params.setIdNum(sfz);
                params.setIdName(xm);
                params.setDateStart(qfrq);
                params.setDateEnd(jzrq);
                params.setYzm(rzm);
                params.setYxq(yxq);

                ssDownResult = HttpVer.downIdCopy(getApplicationContext(), params);

                UtilVer.logStr("loginResult:" + ssDownResult);
                // A non-empty response counts as success and is parsed later by brilavexHandler.
                // An empty response and a thrown exception both report ERROR_CONNECT.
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
     * Written on a worker thread and read in mHandler once SUCCESS_RESULT arrives.
     */
    private String id2CopyResult;
    Runnable runDownLoadId2 = new Runnable() {
        @Override
        public void run() {
            id2CopyResult = HttpRequestUtil.downloadID2Copy(rzm, sfz, qfrq, jzrq, xm, yxq);
            // Posts success whatever text came back; mHandler decides from the text itself.
            mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
        }
    };

    Runnable runDownLoadId2New = new Runnable() {
        @Override
        public void run() {
            // Stores the login name in the shared static ProcessValues before the request is made.
            ProcessValues.loginName = UtilVer.getLoginName(DownLoadId2CopyActivity.this);
            id2CopyResult = HttpRequestUtil.downloadID2CopySS
                    (DownLoadId2CopyActivity.this, rzm, sfz, qfrq, jzrq, xm, yxq);
            // Always SUCCESS_RESULT, so mHandler's ERROR_CONNECT branch is never reached from this
            // runnable.
            mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
        }
    };

    /**
     * Built during activity construction on the main thread, so the no-argument Handler handles
     * messages on the UI thread's Looper. Every message first dismisses the progress dialog.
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
                    // Shows the returned text. Only an exact match with the success string "下载成功"
                    // closes the screen; any other text leaves the form open for another try.
                    Utilss.showToast(getApplicationContext(), id2CopyResult);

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
                    // Expects the sender to put the message under the "error" key in the Bundle.
                    String result = msg.getData().getString("error");
                    Utilss.showToast(getApplicationContext(), result);
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Same dispatch as mHandler, except that success hands ssDownResult to parseResult instead of
     * showing a toast.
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
                    String result = msg.getData().getString("error");
                    Utilss.showToast(getApplicationContext(), result);
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on Back and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class BtnBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Runs on every resume from onResume.
     */
    private void initPage() throws Exception {
        isHaveDate = true;
    }

    class startDate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the picker, which writes the chosen date into et_startDate.
            DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(
                    DownLoadId2CopyActivity.this, "");
            dateTimePickDialog.dateTimePicKDialog(et_startDate, false);
        }
    }

    class endDate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hands the four period boxes to the picker together with the end-date field.
            CheckBox[] boxs = new CheckBox[4];
            boxs[0] = rb_five;
            boxs[1] = rb_ten;
            boxs[2] = rb_twenty;
            boxs[3] = rb_changqi;
            DateTimePickDialog dateTimePickDialog = new DateTimePickDialog(
                    DownLoadId2CopyActivity.this, "");
            dateTimePickDialog.dateTimePicKDialog(et_endDate, boxs, true);
        }
    }

    /**
     * Layout-callback twin of BtnOck; both lead to id2Front.
     */
    public void btnOcr(View v) {
        Utilss.logStr("btnOcr");
        id2Front();
    }

    public void btnOcrBack(View v) {
        Utilss.logStr("btnOcrBack");
        id2Back();
    }

    class BtnOck implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utilss.logStr("btnOcr");
            id2Front();
        }
    }

    class BtnBackOck implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utilss.logStr("btnOcrBack");
            id2Back();
        }
    }

    /**
     * Request code 0 marks a front-side capture in onActivityResult. The extras are passed as
     * given. The capture starts only when every permission is already granted; otherwise a request
     * is issued, and the user must tap again once it is granted.
     */
    private void id2Front() {
        Intent intent = new Intent(DownLoadId2CopyActivity.this, SampleIdcardCaptorActivity.class);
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
     * Same as id2Front, but with request code 1 and a different card_type, so the result is read
     * as the back side.
     */
    private void id2Back() {
        Intent intent = new Intent(DownLoadId2CopyActivity.this, SampleIdcardCaptorActivity.class);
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
     * Derives the end date from the start date. Java adds left to right: for "20150310" with five
     * years, 2015 + 5 gives 2020, and appending "0310" gives "20200310". A start date whose first
     * four characters are not digits would throw here.
     */
    class RadioDate implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // With no start date, every period box is cleared again so none stays ticked.
            if (!Utilss.tvFormat(et_startDate)) {
                alertText("", "请先选择开始日期");
                setRadioFalse();
            } else {
                String startDate = et_startDate.getText().toString();
                Utilss.logStr("startDate" + startDate);
                String startYear = startDate.substring(0, 4);
                if (v.getId() == R.id.rb_fiveYears) {
                    Utilss.logStr("five years");
                    setRadioFalse();
                    rb_five.setChecked(true);
                    String endDate = Integer.parseInt(startYear) + 5 + startDate.substring(4,
                            startDate.length());
                    et_endDate.setText(endDate);
                } else if (v.getId() == R.id.rb_tenYears) {
                    Utilss.logStr("ten years");
                    setRadioFalse();
                    rb_ten.setChecked(true);
                    String endDate = Integer.parseInt(startYear) + 10 + startDate.substring(4,
                            startDate.length());
                    et_endDate.setText(endDate);
                } else if (v.getId() == R.id.rb_twentyYears) {
                    setRadioFalse();
                    rb_twenty.setChecked(true);
                    String endDate = Integer.parseInt(startYear) + 20 + startDate.substring(4,
                            startDate.length());
                    et_endDate.setText(endDate);
                } else if (v.getId() == R.id.rb_changqi) {
                    // Long-term sets the literal text that checkRealName recognises when it
                    // computes yxq.
                    setRadioFalse();
                    rb_changqi.setChecked(true);
                    et_endDate.setText("长期");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the fields are filled only when the capture activity left
        // both static values non-empty.
        if (requestCode == 0) {
            if (Utilss.checkStringValue(ProcessValues.idName)
                    && Utilss.checkStringValue(ProcessValues.idNum)) {
                et_sfzh.setText(ProcessValues.idNum);
                et_realName.setText(ProcessValues.idName);
                Utilss.logStr("idnum:" + ProcessValues.idNum + "\n" + "idName:" + ProcessValues
                        .idName);
            } else {
                myToast("身份证照片信息解析失败");
            }
        } else if (requestCode == 1) {
            Utilss.logStr("startDate:" + ProcessValues.startDate + "\nendDate:" + ProcessValues
                    .endDate);
            if (Utilss.checkStringValue(ProcessValues.startDate) && Utilss.checkStringValue
                    (ProcessValues.endDate)) {
                et_startDate.setText(ProcessValues.startDate);
                et_endDate.setText(ProcessValues.endDate);
            } else {
                myToast("身份证照片信息解析失败");
            }
        }
    }

    private void alertText(String title, String message) {
        // Posted to the UI thread, so worker threads and handlers can both call it. The title is
        // always set to "提示", whatever is passed in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * Converts yyyyMMdd to dotted form, for example "20150310" to "2015.03.10"; it needs at least
     * 8 characters.
     */
    private String dateFormat(String date) {
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
    }

    /**
     * Broadcasts the given action with the current activity name and status as extras.
     */
    public void sendMessage(String action, String currentactivity, int state) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentactivity);
        intent.putExtra("status", state);
        sendBroadcast(intent);
    }

    /**
     * Checks one permission at a time in the order write, read, camera; each denied one takes a
     * separate request and another tap.
     */
    private boolean requestPermission() {
        // Each branch returns false right after issuing its request and does not wait for the
        // user's answer. It returns true only when write, read and camera are all granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            // 申请权限 第二个参数是要申请的权限（可以申请多个） 第三个参数静态全局常量
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                    .CAMERA}, PERMISSION_CAMERA);
            return false;
        }
        return true;
    }

    private void myToast(String mes) {
        // Short toast anchored to this activity.
        Toast.makeText(DownLoadId2CopyActivity.this, mes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects a JSON object that has "code" and "message". Code "0" stores the two download URIs;
     * any other code shows the server's message. Non-object input, a missing key or bad JSON posts
     * ERROR_PARSERESULT to mHandler, which dismisses the dialog and shows a parse-failure alert.
     */
    private void parseResult(String downResult) {

        try {
            JSONTokener jt = new JSONTokener(downResult);
            JSONObject jsonObject = (JSONObject) jt.nextValue();
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");

            if (code.equals("0")) {
                ssIdxDownUrl = jsonObject.getString("idxuri");
                ssWzDownUrl = jsonObject.getString("wzuri");
                UtilVer.logStr("ssidxUrl:" + ssIdxDownUrl + "ssezDownUrl:" +
                        ssWzDownUrl);
            } else {
                alertText("服务器返回", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }
}
