/*
 * Drives the NFC identity-card step of a verification flow inside one activity. On resume it turns
 * on NFC reader mode and foreground dispatch, then fetches a stream number and random data on a
 * worker thread and stores them in static ProcessValues fields. A discovered card starts a chain:
 * apply data from CtidAuthService, a POST to the configured validateCodeApply endpoint that
 * returns a random number, then a card read that uses that number. Depending on
 * ProcessValues.sendData_Nfc, a server verification may follow, and its JSON reply fills
 * UserInfoValues. Worker threads report back through two main-thread Handlers or runOnUiThread,
 * and the step ends either with a broadcast plus finish or with an alert dialog.
 */
package com.ralvitra.liveness.sample.process;

import com.brilavex.verprocess.Settings;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galtatix.identification.CtidAuthService;
import cn.galtatix.identification.IctidAuthService;
import cn.miletro.teeidentify_lib.third.Result;

import com.blankj.utilcode.util.SPUtils;
import com.example.sdtverify.sdtVerify;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.tools.PermissionsChecker;
import com.velratix.tools.Values;
import com.ralvitra.liveness.sample.R;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.utils.SSUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NFCActivity extends BaseActivity {
    private RelativeLayout btn_back;
    TextView tv_hint;
    TextView tv_nfcTitle;
    TextView tv_mainHint;
    private NfcAdapter nfcAdapter;
    private AlertDialog.Builder alertDialog;

    boolean bEnDisReaderMode = false;
    private IntentFilter[] intentFiltersArray;
    private PendingIntent pendingIntent;
    ProgressDialog myDialog;
    /**
     * Requested permission names, held as plain strings.
     */
    static final String[] PERMISSIONS = new String[]{"android.permission.NFC", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private PermissionsChecker mPermissionsChecker;

    /**
     * Filled by runGetStreamNum and copied into ProcessValues.streamNumber.
     */
    private String streamNumber = "";
    private String randomData = "";
    /**
     * Written on the runRealVer worker thread and read only after message 2 reaches mHandler, so
     * the message hands the value to the UI thread.
     */
    private String realResult = "";

    /**
     * Message code for handler; it only means the stream-number fetch succeeded.
     */
    private final int GETID2DATA = 0;
    /**
     * Used by enableForegroundDispatch in isNfcEnabled. SINGLE_TOP re-delivers the intent to this
     * running instance through onNewIntent instead of starting a new one.
     */
    PendingIntent mPendingIntent;

    private void initWidgets() {
        Utilss.logStr("nfc界面");
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_nfcTitle = (TextView) findViewById(R.id.tv_nfcTitle);
        tv_nfcTitle.setText("实证认证");

        tv_mainHint = (TextView) findViewById(R.id.tv_mainHint);
        tv_mainHint.setText("请刷身份证");

        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        // Back goes through BtnBack, which broadcasts the back action before finishing.
        btn_back.setOnClickListener(new BtnBack());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        initWidgets();
        // One builder is reused by every alertText call, so each show() takes the title and
        // message set last.
        alertDialog = new AlertDialog.Builder(this);
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Must run before refreshStatus, because nfcAdapter is assigned here and refreshStatus
            // branches on it.
            isNfcEnabled();
            refreshStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // nfcAdapter is null on devices without NFC; the resulting NullPointerException is
            // caught here.
            nfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on every resume. Only the third branch shows the progress dialog and starts a new
     * stream-number fetch; handler or mHandler dismisses that dialog later.
     */
    private void refreshStatus() {
        Utilss.logStr("refreshStatus");
        if (nfcAdapter == null) {
            Utilss.logStr("请该机器不支持NFC");
            tv_hint.setText("该机器不支持NFC,请更换手机尝试");
        } else if (!nfcAdapter.isEnabled()) {
            Utilss.logStr("请把身份证靠近手机NFC");
            tv_hint.setText("请打开手机NFC功能，把身份证靠近NFC读卡区，识别身份证");
        } else {
            Utilss.logStr("请把身份证靠近手机NFC");
            SSUtil.showDig(ProcessValues.nfcInit, NFCActivity.this);
            new Thread(runGetStreamNum).start();
            tv_hint.setText("请打开手机NFC功能，把身份证靠近NFC读卡区，识别身份证");
        }
        Utilss.logStr("refreshStatus final");
    }

    public void myToast(String tipsString) {
        Toast.makeText(this, tipsString, Toast.LENGTH_SHORT).show();
    }

    // Sets up reader mode and foreground dispatch; always reports false.
    private boolean isNfcEnabled() {
        Utilss.logStr("isNfcEnabled start");
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        sdtVerify.setEnvPath(getPackageName());
        if (nfcAdapter == null) {
            return false;
        } else if (!nfcAdapter.isEnabled()) {
            return false;
        } else {
            // With reader mode on, discovered tags are handed to MyReaderCallback.
            enableReaderMode();
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Uses the filters MyReaderCallback last stored in intentFiltersArray; until a tag has
            // been seen, that field is still null.
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, mTechLists);
            bEnDisReaderMode = true;
        }
        Utilss.logStr("isNfcEnabled end");
        return false;
    }

    private void enableReaderMode() {
        if (nfcAdapter != null) {
            // Polls NFC-A, B, F and V, skips the NDEF check and mutes the platform sound. The
            // NFC-B flag is needed for the card read in getNfcDate to reach its tag.
            int flags = NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                    | NfcAdapter.FLAG_READER_NFC_A
                    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_B;
            nfcAdapter.enableReaderMode(NFCActivity.this, new MyReaderCallback(), flags, null);
            bEnDisReaderMode = true;
        }
    }

    /**
     * Reads the string two hex digits per byte, high nibble first; "1F" gives (1<<4)+15 = 31. On
     * an odd-length string, charAt(i + 1) throws StringIndexOutOfBoundsException at the last
     * digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Expects {"code":"0","message":{"code","tradeNo","message"}}. The inner code only picks
     * verResult "success" or "fail", and the step still finishes either way. A non-zero outer code
     * shows the outer message string in an alert instead.
     */
    private void parseResult(String strResult) {
        try {
            // A reply that is not a JSON object throws ClassCastException here, which the catch
            // below handles like a missing key.
            JSONObject json = (JSONObject) new JSONTokener(strResult).nextValue();
            String code = json.getString("code");
            if (code.equals("0")) {
                JSONObject messageJson = json.getJSONObject("message");
                code = messageJson.getString("code");
                ProcessValues.tradeNoOur = messageJson.getString("tradeNo");
                if (code.equals("0")) {
                    UserInfoValues.verResult = "success";
                } else {
                    UserInfoValues.verResult = "fail";
                }
                UserInfoValues.verResultInfo = messageJson.getString("message");
                sendNextWithFinish();
            } else {
                String message = json.getString("message");
                alertText("", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Message 3 falls to the default case of mHandler, which only dismisses the progress
            // dialog and shows no alert.
            mHandler.sendEmptyMessage(3);
        }
    }

    private void alertText(final String title, final String message) {
        // Posted to the UI thread because callers include worker threads and network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title).setMessage(message).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).show();
            }
        });
    }

    /**
     * The action string tells the two outcomes apart (".back" to go back, plain to advance), and
     * both carry currentactivity and status extras.
     */
    public void sendMessage(String action, String currentActivity, int status) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentActivity);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Broadcasts and finishes, then still hands the key to the superclass.
            sendMessage("brilavex.ver.process.back", ProcessValues.nfc, 0);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendNext() {
        sendMessage("brilavex.ver.process", ProcessValues.nfc, 0);
    }

    private void sendNextWithFinish() {
        Utilss.logStr("sendNextWithFinish");
        Utilss.logStr("processpage:" + Values.processPage);
        // The toast appears only when the current process page contains "p4p1"; the broadcast and
        // finish happen on every path.
        if (Values.processPage.contains("p4p1")) {
            Utilss.myToast(this, "读取身份证DN码成功，请输入身份证信息");
        }
        sendMessage("brilavex.ver.process", ProcessValues.nfc, 0);
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /**
     * A single inner array, so matching a tag against it needs all five technologies at once.
     */
    String[][] techListsArray = new String[][]{new String[]{NfcA.class.getName(), NfcB.class.getName(), NfcV.class.getName(), NfcF.class.getName(), IsoDep.class.getName()}};
    /**
     * Four one-item inner arrays, so foreground dispatch matches a tag that supports any one of F,
     * A, B or V.
     */
    String[][] mTechLists = new String[][]{new String[]{NfcF.class.getName()}, new String[]{NfcA.class.getName()}, new String[]{NfcB.class.getName()}, new String[]{NfcV.class.getName()}};

    class BtnBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendMessage("brilavex.ver.process.back", ProcessValues.nfc, 0);
            NFCActivity.this.finish();
        }
    }


    /**
     * Runs on a plain Thread started by refreshStatus. Success posts GETID2DATA to handler, which
     * only dismisses the dialog. Any failure, including a parse exception, posts 1 to mHandler,
     * which dismisses the dialog and shows the connection alert.
     */
    Runnable runGetStreamNum = new Runnable() {

        @Override
        public void run() {
            try {
                String streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
                Utilss.logStr("nfc streamResult:" + streamResult);
                if (Utilss.checkStringValue(streamResult)) {
                    // The reply must hold a message object with streamNumber and randomData; if
                    // either key is missing, getString throws and the catch sends message 1.
                    JSONObject json = (JSONObject) new JSONTokener(streamResult).nextValue();
                    String code = json.getString("code");
                    JSONObject messageJson = json.getJSONObject("message");
                    streamNumber = messageJson.getString("streamNumber");
                    ProcessValues.streamNumber = streamNumber;
                    randomData = messageJson.getString("randomData");
                    ProcessValues.randomData = randomData;
                    if (Utilss.checkStringValue(streamResult)) {
                        Utilss.logStr("streamNumber:" + streamNumber + "\nrandom:" + randomData);
                        handler.sendEmptyMessage(GETID2DATA);

                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    mHandler.sendEmptyMessage(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }
        }
    };


    /**
     * Started from getNfcDate only when sendData_Nfc contains "s1". A factType of exactly "yt"
     * picks verifyProcess, and any other value picks verifyProcessNormal. A non-empty reply goes
     * on as message 2.
     */
    Runnable runRealVer = new Runnable() {

        @Override
        public void run() {
            try {
                Params params = Utilss.getParams(NFCActivity.this);
                if (ProcessValues.factType.equals("yt")) {
                    realResult = HttpSendUtil.verifyProcess(getApplicationContext(), params);
                } else {
                    realResult = HttpSendUtil.verifyProcessNormal(getApplicationContext(), params);
                }
                Utilss.logStr("realNfcResult:" + realResult);
                if (Utilss.checkStringValue(realResult)) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    mHandler.sendEmptyMessage(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1);
            }
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == GETID2DATA) {
                SSUtil.disDig();
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Every message dismisses the progress dialog first. Then 1 shows the connection alert, 2
     * parses realResult, and other codes do nothing more.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            SSUtil.disDig();
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    alertText("", "连接失败,请检查服务器和网络");
                    break;

                case 2:
                    parseResult(realResult);
                    break;

                default:
                    break;
            }
        }

        ;
    };


    /**
     * Tags arrive on a non-UI thread, so the work is moved with runOnUiThread.
     */
    class MyReaderCallback implements NfcAdapter.ReaderCallback {

        @Override
        public void onTagDiscovered(final Tag tag) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        // An NDEF filter for any MIME type. It is stored for the next
                        // enableForegroundDispatch call on resume, not applied right away.
                        IntentFilter ndef = new IntentFilter(
                                NfcAdapter.ACTION_NDEF_DISCOVERED);
                        try {
                            ndef.addDataType("*/*");
                        } catch (IntentFilter.MalformedMimeTypeException e) {
                            // Wrapped as a RuntimeException, which the enclosing catch prints and
                            // logs.
                            throw new RuntimeException("fail", e);
                        }
                        intentFiltersArray = new IntentFilter[]{ndef,};
                        Log.e("e", "读取到了");

                        // The stored ctidInfo preference is Base64-decoded into the csic bytes
                        // that getNfcDate later passes into the card read.
                        String ctidinfo=SPUtils.getInstance().getString("ctidInfo");
                        byte[] csic = Base64.decode(ctidinfo, Base64.DEFAULT);
                        getApplyDataForSweep(tag, csic);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilss.logStr("error checkStringValue13");
                    }
                }
            });
        }
    }

    /**
     * The same identifiers go to both ApplyData and IdCardData.
     */
    private String organizeId = "00001003";
    private String appID = "0001";

    /**
     * The card read blocks, so it runs on an executor thread. The returned value becomes
     * ProcessValues.idData. Its follow-up runs on the UI thread: when idData is non-empty, either
     * server verification starts or the step finishes; otherwise the reader's msg is shown.
     */
    public void getNfcDate(final Tag tag, final byte[] csic, final String randomCode) {
        ExecutorService es = Executors.newCachedThreadPool();
        es.submit(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.IdCardData idCardData = new IctidAuthService.IdCardData(1, tag, csic, organizeId, appID);
                CtidAuthService service = new CtidAuthService(NFCActivity.this);
                final Result authIDCardData = service.getAuthIDCardData(randomCode, idCardData);
                Utilss.logStr("authIDCardData = " + authIDCardData.code);
                Utilss.logStr("authIDCardData = " + authIDCardData.value);
                Utilss.logStr("authIDCardData = " + authIDCardData.msg);
                // The cast assumes value is a String; any other type throws inside the submitted
                // task.
                ProcessValues.idData = (String) authIDCardData.value;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utilss.checkStringValue(ProcessValues.idData)) {
                            if (ProcessValues.sendData_Nfc.contains("s1")) {
                                SSUtil.showDig(ProcessValues.nfcRzHint, NFCActivity.this);
                                new Thread(runRealVer).start();
                            } else {
                                sendNextWithFinish();
                            }
                        } else {
                            alertText("", authIDCardData.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * The first link of the card chain: apply data from the service, then a POST whose
     * randomNumber must come back before getNfcDate can read the card.
     */
    private void getApplyDataForSweep(final Tag tag, final byte[] csic) {
        String url=Settings.get("qrcode.url", "https://203.0.113.10:8899/ctidtest/qrcode/");
        // The path is appended directly, so the configured base must end with a slash.
        final  String url_validateCodeApply=url+"validateCodeApply";
        ExecutorService es = Executors.newCachedThreadPool();
        es.submit(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(1, organizeId, appID);
                CtidAuthService service = new CtidAuthService(NFCActivity.this);
                // Runs on the executor; only the request building and sending below are posted to
                // the UI thread.
                final Result applyResult = service.getApplyData(applyData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        SweepCodeApplyData sweepCodeApplyData = new SweepCodeApplyData(
                                (String) applyResult.value,
                                "beta1.3",
                                "2",
                                "beta1",
                                "ywzd92",
                                "1230",
                                Utilss.getCurrentTime()
                        );


                        OkGo.<String>post(url_validateCodeApply)
                                .tag(this)
                                .params("jsonreq", new Gson().toJson(sweepCodeApplyData))
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {

                                        SweepCodeApplyDataReturn scadr = new Gson().fromJson(response.body(), SweepCodeApplyDataReturn.class);
                                        if (scadr.success) {
                                            // The server-issued randomNumber becomes the
                                            // randomCode for the card read.
                                            getNfcDate(tag, csic, scadr.randomNumber);
                                        } else {
                                            // A false success flag shows the server's errorDesc,
                                            // and no card read happens.
                                            alertText("", scadr.errorDesc);
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        alertText("", "连接失败,请检查服务器和网络");
                                    }
                                });
                    }
                });
            }
        });
    }

}
