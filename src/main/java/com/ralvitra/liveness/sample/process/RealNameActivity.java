/*
 * Collects a person's name and ID number, and usually the ID's validity start and end dates, then
 * passes them on to the next step of the verification process. The fields can be typed or filled
 * from an ID card capture screen. onResume calls initPage, which reads Values.realNameStep to
 * choose which rows show and which dates are required. BtnCerNext runs checkRealName. When
 * ProcessValues.sendData_realName is "s1", runGetStreamNum and then runRealName call the server on
 * worker threads and report to mHandler on the main thread. Otherwise, or after parseResult,
 * sendNextWithFinish broadcasts the forward action. Data passes between steps through static
 * fields of ProcessValues and UserInfoValues.
 */
package com.ralvitra.liveness.sample.process;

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

import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.velratix.bean.Values;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.velratix.view.DateTimePickDialog;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.ralvitra.liveness.sample.utils.SSUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 实名认证
 */
public class RealNameActivity extends BaseActivity {

    private static final int REQUEST_CODE_CAMERA = 0x66;

    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 0x66;
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 0x65;
    private static final int PERMISSION_CAMERA = 0x67;
    private String activityType = "";
    private EditText et_realName,et_sfzh;
    private RelativeLayout btn_back,re_id2Front,re_id2Back;
    private Button btn_next;
    private TextView et_startDate,et_endDate;
    private AlertDialog.Builder alertDialog;
    ProgressDialog myDialog;
    CheckBox rb_five,rb_ten,rb_twenty,rb_changqi,rb_cq;
    private LinearLayout lin_endSelect;
    LinearLayout lin_startDate,lin_endDate;
    View view_startDate,view_lastLine,view_endSelect;
    /**
     * Set to this instance in initWidgets, so it points at the most recently created page.
     */
    public static Context context;
    /**
     * Cleared by initPage when Values.realNameStep lacks "ocr", and set nowhere else here.
     */
    private boolean isHaveOcr= true;
    /**
     * Recomputed on every initPage. When false, checkRealName skips all date checks and
     * runRealName leaves ProcessValues dates untouched.
     */
    private boolean isHaveDate = true;

    private boolean hasGotToken = false;
    /**
     * These results are written on worker threads. realNameResult is read back on the main thread
     * once mHandler receives SUCCESS_RESULT.
     */
    private String streamResult = "";
    private String streamNumber = "";
    private String realNameResult = "";
    private String userResult = "";

    /**
     * Binds views and listeners. It must run before initPage, which dereferences these fields on
     * every resume.
     */
    private void initWidgets(){
        et_realName = findViewById(R.id.et_realName);
        et_sfzh = findViewById(R.id.et_sfzh);
        re_id2Front = findViewById(R.id.ocr_realName);
        re_id2Back = findViewById(R.id.lin_id2Back);
        re_id2Front.setOnClickListener(new BtnOck());
        re_id2Back.setOnClickListener(new BtnBackOck());
        et_startDate = (TextView) findViewById(R.id.et_startDate);
        et_endDate = (TextView) findViewById(R.id.et_endDate);
        et_startDate.setOnClickListener(new startDate());
        et_endDate.setOnClickListener(new endDate());

        rb_cq = findViewById(R.id.rb_cq);
        rb_five = findViewById(R.id.rb_fiveYears);
        rb_ten = findViewById(R.id.rb_tenYears);
        rb_twenty = findViewById(R.id.rb_twentyYears);
        rb_changqi = findViewById(R.id.rb_changqi);
        lin_startDate = findViewById(R.id.lin_startDate);
        lin_endDate = findViewById(R.id.lin_endDate);
        view_startDate = findViewById(R.id.view_startDate);
        view_lastLine = findViewById(R.id.last_line);
        context = this;
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new BtnBack());
        btn_next = findViewById(R.id.btn_next);
        alertDialog = new AlertDialog.Builder(this);
        myDialog = new ProgressDialog(this);

        // rb_cq only forces the long-term end date, while the four duration boxes share RadioDate,
        // which sets the end date from the start date.
        rb_cq.setOnClickListener(new OnRadioClick());

        rb_five.setOnClickListener(new RadioDate());
        rb_ten.setOnClickListener(new RadioDate());
        rb_twenty.setOnClickListener(new RadioDate());
        rb_changqi.setOnClickListener(new RadioDate());

        lin_endSelect = findViewById(R.id.iin_endSelect);
        view_endSelect = findViewById(R.id.view_endSelect);
    }
    /**
     * Clears only the four duration boxes, not rb_cq. RadioDate then checks one of them, so at
     * most one stays checked.
     */
    private void setRadioFalse(){
        Utilss.logStr("setRadioFalse");
        rb_five.setChecked(false);
        rb_ten.setChecked(false);
        rb_twenty.setChecked(false);
        rb_changqi.setChecked(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_namelib);
        // A failure here is only printed, so the page can stay up with part of its views bound.
        try{
            initWidgets();
            editInputFilter();
        }catch (Exception e){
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
        try{
            // Runs on every resume, so the realNameStep visibility rules are applied again after
            // returning from the capture screen.
            initPage();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Public with a single View parameter, the shape Android needs for a layout onClick handler.
     */
    public void BtnCerNext(View v){
        checkRealName();
    }

    /**
     * Rules are checked in order: all fields filled, valid ID number, start date present, end date
     * present, end later than start. The first failing rule shows an alert and nothing is sent.
     */
    private void checkRealName(){
        try{
            String sfz2 = Utilss.getEtValue(et_sfzh);
            if(!Utilss.etFormat(et_realName) || !Utilss.etFormat(et_sfzh)){
                alertText("","请将信息输入完整");
            }else{
                // A 15-digit number is widened to 18 digits in the field, then checked like any other.
                if(sfz2.trim().length()==15){
                    et_sfzh.setText(sfz2 = Utilss.idcard15to18(sfz2));
                }
                if(Utilss.checkStringValue(sfz2) && !Utilss.isValidate18Idcard(sfz2)){
                    alertText("","身份证号码不合法,请检查");
                }else if(isHaveDate && !Utilss.tvFormat(et_startDate)){
                    alertText("","请填写开始日期");
                }else if(isHaveDate && !Utilss.tvFormat(et_endDate)){
                    alertText("","请填写结束日期");
                }else if(isHaveDate && Utilss.tvFormat(et_startDate) && Utilss.tvFormat(et_endDate) &&
                        !Utilss.comDate(et_startDate,et_endDate)){
                    alertText("","结束日期必须大于开始日期");
                }else{
                    ProcessValues.idNum = Utilss.getEtValue(et_sfzh);
                    ProcessValues.idName = Utilss.getEtValue(et_realName);
                    // "s1" sends the data to the server for verification first, and any other
                    // value moves on at once.
                    if(ProcessValues.sendData_realName.equals("s1")){
                        // This dialog is dismissed by mHandler at the start of every message it
                        // handles, whether the call succeeded or failed.
                        SSUtil.showDig(ProcessValues.rlNameRzHint,this);
                        new Thread(runGetStreamNum).start();
                    }else{
                        sendNextWithFinish();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the same back broadcast and finish as BtnBack, and the event still
        // goes on to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            sendMessage("brilavex.ver.process.back", ProcessValues.realName,0);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Fetches a stream number and expects JSON like {"code":...,"message":{"streamNumber":...}}.
     * It stores the number in ProcessValues and then starts runRealName on another thread. An
     * empty response, or any parse exception such as a missing "message" object, posts
     * ERROR_CONNECT.
     */
    Runnable runGetStreamNum = new Runnable() {
        @Override
        public void run() {
            try{
                streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
                if(Utilss.checkStringValue(streamResult)){
                    JSONObject jsonObject = (JSONObject) new JSONTokener(streamResult).nextValue();
                    String code = jsonObject.getString("code");
                    JSONObject messageObj = jsonObject.getJSONObject("message");
                    streamNumber = messageObj.getString("streamNumber");
                    if(Utilss.checkStringValue(streamResult)){
                        Utilss.logStr("streamNumber:"+streamNumber);
                        ProcessValues.streamNumber = streamNumber;
                        new Thread(runRealName).start();
                    }else{
                        mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                    }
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
     * Runs on a worker thread. It copies the name, number and dates into ProcessValues before
     * Utilss.getParams is called, then picks verifyProcess when factType is "yt" and
     * verifyProcessNormal otherwise. A non-empty response posts SUCCESS_RESULT.
     */
    Runnable runRealName = new Runnable() {
        @Override
        public void run() {
            try{
                ProcessValues.idNum = Utilss.getEtValueWithSpace(et_sfzh);
                ProcessValues.idName = Utilss.getEtValueWithSpace(et_realName);
                if (isHaveDate){
                    ProcessValues.startDate = et_startDate.getText().toString();
                    // A "长期" (long-term) end date is stored in the same fixed form that
                    // sendNextWithFinish uses.
                    if (et_endDate.getText().toString().contains("长期")) {
                        ProcessValues.endDate = "00000000";
                    } else {
                        ProcessValues.endDate = et_endDate.getText().toString();
                    }
                }
                Params params = Utilss.getParams(RealNameActivity.this);

                if(ProcessValues.factType.equals("yt")){
                    realNameResult = HttpSendUtil.verifyProcess(getApplicationContext(), params);
                }else{
                    realNameResult = HttpSendUtil.verifyProcessNormal(getApplicationContext(), params);
                }
                Utilss.logStr("realNameResult:"+realNameResult);
                if(Utilss.checkStringValue(realNameResult)){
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
     * Created with no Looper argument during construction on the main thread, so messages posted
     * from the worker threads are handled on the main thread, where dialogs and views may be
     * touched.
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
                    parseResult(realNameResult);
                    break;
                case Values.ERROR_PARSERESULT:
                    alertText("","解析服务器返回数据失败");
                    break;
                case Values.ERROR_OCR_INTERNET:
                    Utilss.showToast(getApplicationContext(),"请检查网络");
                    break;
                case Values.ERROR_OCR_MESSAGE:
                    // The error text is expected under the "error" key of the message's Bundle.
                    Bundle errorData = msg.getData();
                    String error = errorData.getString("error");
                    Utilss.showToast(getApplicationContext(),error);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Expects {"code":"0","message":{"code":...,"tradeNo":...,"message":...}}. For example, an
     * inner code "1" with tradeNo "T" sets verResult to "fail" and tradeNoOur to "T", then still
     * moves on. An outer code other than "0" shows the server's message and keeps the page open. A
     * parse exception posts ERROR_PARSERESULT, and mHandler turns that into an alert.
     */
    private void parseResult(String resultBack){
        try{
            JSONObject jsObj = (JSONObject) new JSONTokener(resultBack).nextValue();
            String retCode = jsObj.getString("code");
            if(retCode.equals("0")){
                JSONObject resultObj = jsObj.getJSONObject("message");
                String verCode = resultObj.getString("code");
                ProcessValues.tradeNoOur = resultObj.getString("tradeNo");
                if(verCode.equals("0")){
                    UserInfoValues.verResult = "success";
                }else{
                    UserInfoValues.verResult = "fail";
                }
                sendNextWithFinish();
                UserInfoValues.verResultInfo = resultObj.getString("message");
            }else{
                alertText("",jsObj.getString("message"));
            }
        }catch (Exception e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Each flag is a substring test on Values.realNameStep. Without "ocr", both capture rows are
     * hidden. With "two", the date rows and the back capture row are hidden and date checks are
     * dropped. With "unedit", the text fields and dates are locked and rb_cq is hidden.
     */
    private void initPage() throws Exception{
        Utilss.logStr("Values.realNameStep"+ Values.realNameStep);
        if(!Values.realNameStep.contains("ocr")){
            isHaveOcr = false;
            re_id2Front.setVisibility(View.GONE);
            re_id2Back.setVisibility(View.GONE);
        }
        if(Values.realNameStep.contains("two")){
            isHaveDate = false;
            re_id2Back.setVisibility(View.GONE);
            lin_startDate.setVisibility(View.GONE);
            lin_endDate.setVisibility(View.GONE);
            view_startDate.setVisibility(View.GONE);
            view_lastLine.setVisibility(View.GONE);
            lin_endSelect.setVisibility(View.GONE);
            view_endSelect.setVisibility(View.GONE);
        }else{
            isHaveDate = true;
        }
        // This branch overrides the earlier hiding. For example, a step string with "unedit" but
        // no "ocr" still shows the front capture row, and shows the back row too unless "two" is
        // present.
        if(Values.realNameStep.contains("unedit")){
            if(Values.realNameStep.contains("two")){
                et_realName.setEnabled(false);
                et_sfzh.setEnabled(false);
                et_startDate.setClickable(false);
                et_endDate.setClickable(false);
                rb_cq.setVisibility(View.GONE);
                re_id2Front.setVisibility(View.VISIBLE);
                re_id2Back.setVisibility(View.GONE);
            }else{
                et_realName.setEnabled(false);
                et_sfzh.setEnabled(false);
                et_startDate.setClickable(false);
                et_endDate.setClickable(false);
                rb_cq.setVisibility(View.GONE);
                re_id2Front.setVisibility(View.VISIBLE);
                re_id2Back.setVisibility(View.VISIBLE);
            }
        }
	}

    public void btnOcr(View v){
        Utilss.logStr("btnOcr");
        id2Front();
    }

    public void btnOcrBack(View v){
        Utilss.logStr("btnOcrBack");
        id2Back();
    }

    /**
     * When the group's checked id is rb_cq, this sets the end date to "长期" and keeps rb_cq
     * checked.
     */
    class OnChange implements RadioGroup.OnCheckedChangeListener {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId == R.id.rb_cq){
                Utilss.logStr("radio checked");
                et_endDate.setText("长期");
                rb_cq.setChecked(true);
            }
        }
    }

    /**
     * Broadcasts the back action with this step's name and status 0, then closes the page.
     */
    class BtnBack implements View.OnClickListener {
        public void onClick(final View v) {
            sendMessage("brilavex.ver.process.back", ProcessValues.realName,0);
            finish();
        }
    }

    /**
     * Builds the end date by adding years to the first four characters of the start date and
     * keeping the rest as it is. The start text must be at least four characters long and begin
     * with a number, or substring and parseInt throw here.
     */
    class RadioDate implements View.OnClickListener {
        public void onClick(final View v) {
            if(!Utilss.tvFormat(et_startDate)){
                alertText("","请先选择开始日期");
                setRadioFalse();
            }else{
                String startD = et_startDate.getText().toString();
                Utilss.logStr("startDate"+startD);
                String year = startD.substring(0,4);
                if(v.getId() == R.id.rb_fiveYears){
                    Utilss.logStr("five years");
                    setRadioFalse();
                    rb_five.setChecked(true);
                    // Java evaluates left to right, so the year is added as an int before string
                    // concatenation. For example, "20150301" with five years gives 2020 + "0301",
                    // which is "20200301".
                    startD =  Integer.parseInt(year)+5 + startD.substring(4,startD.length());
                    et_endDate.setText(startD);
                }else if(v.getId() == R.id.rb_tenYears){
                    Utilss.logStr("ten years");
                    setRadioFalse();
                    rb_ten.setChecked(true);
                    startD =  Integer.parseInt(year)+10 + startD.substring(4,startD.length());
                    et_endDate.setText(startD);
                }else if(v.getId() == R.id.rb_twentyYears){
                    setRadioFalse();
                    rb_twenty.setChecked(true);
                    startD =  Integer.parseInt(year)+20 + startD.substring(4,startD.length());
                    et_endDate.setText(startD);
                }else if(v.getId() == R.id.rb_changqi){
                    setRadioFalse();
                    rb_changqi.setChecked(true);
                    et_endDate.setText("长期");
                }
            }
        }
    }

    /**
     * Setting the box false and then true leaves it checked even when the click had just unchecked
     * it, so the end date and the box always agree.
     */
    class OnRadioClick implements View.OnClickListener {
        public void onClick(final View v) {
            rb_cq.setChecked(false);
            rb_cq.setChecked(true);
            Utilss.logStr("radio RadioClick");
            et_endDate.setText("长期");
        }
    }

    /**
     * The picker writes the chosen date into et_startDate.
     */
    class startDate implements View.OnClickListener {
        public void onClick(final View v) {
            DateTimePickDialog pickDialog = new DateTimePickDialog(RealNameActivity.this, "");
            pickDialog.dateTimePicKDialog(et_startDate,false);
            Utilss.logStr("ProcessValues.CHECK_BOX1:"+ProcessValues.CHECK_BOX);
        }
    }

    /**
     * The end date picker also gets the four duration boxes, along with a true flag instead of the
     * false one the start picker receives.
     */
    class endDate implements View.OnClickListener {
        public void onClick(final View v) {
            DateTimePickDialog pickDialog = new DateTimePickDialog(RealNameActivity.this, "");
            CheckBox[] checkboxs = new CheckBox[]{rb_five,rb_ten,rb_twenty,rb_changqi};
            pickDialog.dateTimePicKDialog(et_endDate, checkboxs, true);
            Utilss.logStr("ProcessValues.CHECK_BOX1end:"+ProcessValues.CHECK_BOX);
        }
    }

    class BtnOck implements View.OnClickListener {
        public void onClick(final View v) {
            Utilss.logStr("btnOcr");
            id2Front();
        }
    }

    class BtnBackOck implements View.OnClickListener {
        public void onClick(final View v) {
            Utilss.logStr("btnOcrBack");
            id2Back();
        }
    }

    /**
     * Opens the capture screen with request code 0, which onActivityResult reads as the side that
     * carries the name and number. When a permission is still missing, nothing opens and the user
     * has to tap again after granting it.
     */
    private void id2Front(){
        Intent intent = new Intent(RealNameActivity.this, SampleIdcardCaptorActivity.class);
        intent.putExtra("card_type", 272);
        intent.putExtra("capture_mode", 16);
        intent.putExtra("duration_time", 10);
        if (requestPermission())
            startActivityForResult(intent, 0);
        else
            myToast("请打开相机权限");
    }

    /**
     * Request code 1 marks the side that carries the validity dates.
     */
    private void id2Back(){

        Intent backIt = new Intent(RealNameActivity.this, SampleIdcardCaptorActivity.class);
        backIt.putExtra("card_type", 273);
        backIt.putExtra("capture_mode", 16);
        backIt.putExtra("duration_time", 10);
        if (requestPermission())
            startActivityForResult(backIt, 1);
        else
            myToast("请打开相机权限");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0){
            if(Utilss.checkStringValue(ProcessValues.idName) && Utilss.checkStringValue(ProcessValues.idNum)){
                et_sfzh.setText(ProcessValues.idNum);
                et_realName.setText(ProcessValues.idName);
                Utilss.logStr("idnum:"+ProcessValues.idNum+"\nidName:"+ProcessValues.idName);
            }else{
                myToast("身份证照片信息解析失败");
            }
        }else if(requestCode == 1){
            Utilss.logStr("startDate:"+ProcessValues.startDate+"\nendDate:"+ProcessValues.endDate);
            if(Utilss.checkStringValue(ProcessValues.startDate) && Utilss.checkStringValue(ProcessValues.endDate)){
                et_startDate.setText(ProcessValues.startDate);
                et_endDate.setText(ProcessValues.endDate);
            }else{
                myToast("身份证照片信息解析失败");
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. The shared builder shows a new
     * dialog each time, always with the fixed "提示" title.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setTitle("提示").setMessage(message)
                        .setPositiveButton("确定", null).show();
            }
        });
    }
    /**
     * Turns "20150301" into "2015.03.01". The input needs at least eight characters, or substring
     * throws.
     */
    private String dateFormat(String resDate){
        return resDate.substring(0,4) + "." + resDate.substring(4,6)+
                "." + resDate.substring(6,8);
    }

    /**
     * Broadcasts the given action with the step name under "currentactivity" and the status code
     * under "status".
     */
    public void sendMessage(String action,String currentactivity,int status){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentactivity);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    /**
     * 请求摄像机及读写内存权限
     * @return 是否同意授权
     */
    private boolean requestPermission() {
        // Permissions are checked in order: write, read, camera. Only the first denied one is
        // requested and false is returned, so true means all three were granted before this call.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        }
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},PERMISSION_CAMERA);
            return false;
        }
        return true;
    }

    private void myToast(String toastWord){
        Toast.makeText(this,toastWord,Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the same forward broadcast as sendNextWithFinish, but leaves the dates unchanged and
     * keeps the page open.
     */
    private void sendNext(){
        sendMessage("brilavex.ver.process", ProcessValues.realName,0);
    }
    /**
     * Copies the dates currently shown on screen into ProcessValues, broadcasts the forward action
     * and closes the page. It is reached directly when the mode is not "s1", or from parseResult
     * after a server reply.
     */
    private void sendNextWithFinish(){
        ProcessValues.startDate = Utilss.getTvValue(et_startDate);
        // The later steps send it too, so "长期" goes as "00000000" there as well.
        ProcessValues.endDate = Utilss.getTvValue(et_endDate).contains("长期") ? "00000000" : Utilss.getTvValue(et_endDate);
        sendMessage("brilavex.ver.process", ProcessValues.realName,0);
        finish();
    }
}
