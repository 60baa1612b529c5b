/*
 * Waits for an identity card at the phone's NFC reader and feeds it to an authentication call.
 * Each onResume fetches the default NfcAdapter and, when NFC is on, enables reader mode with
 * MyReaderCallback plus foreground dispatch, which onPause disables again. A discovered tag moves
 * from the binder thread to the UI thread, where the Base64 ctidInfo from shared preferences is
 * decoded. It then goes to a worker thread in getNfcDate for the synchronous CtidAuthService
 * request. The operator values sent with it are read from Settings when the activity is
 * constructed.
 */
package com.rendavan.activity;

import com.brilavex.verprocess.Settings;

import android.Manifest;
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
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galtatix.identification.CtidAuthService;
import cn.galtatix.identification.IctidAuthService;
import cn.miletro.teeidentify_lib.third.Result;

import com.blankj.utilcode.util.SPUtils;
import com.example.sdtverify.sdtVerify;
import com.brilavex.verprocess.R;
import com.velratix.BaseActivity;
import com.velratix.tools.PermissionsChecker;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessValues;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads an ID card over NFC and passes the raw tag with the stored ctid info to CtidAuthService;
 * the result is only logged. Back and the back button both broadcast "brilavex.ver.process.back" with
 * status 0 before finishing.
 */
public class NFC2Activity extends BaseActivity {

    private final int GETID2DATA=0;
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.NFC,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    private RelativeLayout btn_back;

    private NfcAdapter nfcAdapter;

    boolean bEnDisReaderMode = false;

    TextView tv_hint,tv_nfcTitle;
    TextView tv_mainHint;
    private String streamNumber = "";
    private String randomData = "";
    private String realResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        initWidgets();

        // One builder is kept for the activity's whole life and is reconfigured by every alertText
        // call.
        alertDialog = new AlertDialog.Builder(this);

        // The PendingIntent points back at this same activity; FLAG_ACTIVITY_SINGLE_TOP makes the
        // system deliver NFC intents to the running instance through onNewIntent instead of
        // stacking a new copy.
        mPendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }
    ProgressDialog myDialog;
    /**
     * Must run after setContentView, because findViewById only searches the inflated layout; it
     * sets the fixed title and prompt texts and hooks the back view to BtnBack.
     */
    private void initWidgets() {
        Utilss.logStr("nfc界面");
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_nfcTitle = (TextView) findViewById(R.id.tv_nfcTitle);
        tv_nfcTitle.setText("实证认证");
        tv_mainHint = (TextView) findViewById(R.id.tv_mainHint);
        tv_mainHint.setText("请刷身份证");
        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new BtnBack());
    }

    class BtnBack implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendMessage("brilavex.ver.process.back", ProcessValues.nfc, 0);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Both steps repeat on every resume, so switching NFC on in system settings and coming
        // back is picked up; any exception is printed and the screen stays open.
        try {
            isNfcEnabled();
            refreshStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // nfcAdapter is null until onResume has fetched it and stays null on devices without NFC;
        // the catch absorbs the resulting NullPointerException.
        try {
            nfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the hint from the adapter state: a null adapter means no NFC hardware and gets an
     * unsupported-device message, while enabled and disabled adapters both get the prompt to turn
     * NFC on and hold the card to the reader area.
     */
    private void refreshStatus() {

        com.velratix.toolss.Utilss.logStr("refreshStatus");

        if (nfcAdapter == null) {
            com.velratix.toolss.Utilss.logStr("请该机器不支持NFC");
            tv_hint.setText("该机器不支持NFC,请更换手机尝试");
        } else if (nfcAdapter.isEnabled()) {
            com.velratix.toolss.Utilss.logStr("请把身份证靠近手机NFC");
            tv_hint.setText("请打开手机NFC功能，把身份证靠近NFC读卡区，识别身份证");
        } else {
            com.velratix.toolss.Utilss.logStr("请把身份证靠近手机NFC");
            tv_hint.setText("请打开手机NFC功能，把身份证靠近NFC读卡区，识别身份证");
        }

        com.velratix.toolss.Utilss.logStr("refreshStatus final");
    }

    PendingIntent mPendingIntent;

    /**
     * Refreshes nfcAdapter, passes the package name to sdtVerify.setEnvPath, and only when the
     * adapter exists and is switched on enables reader mode and foreground dispatch; with NFC off
     * nothing is enabled until a later resume finds it on.
     */
    private boolean isNfcEnabled() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        sdtVerify.setEnvPath(getPackageName());
        if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled())
                return false;
            else {
                enableReaderMode();

                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                // intentFiltersArray is filled in MyReaderCallback, so on the first resume, before
                // any tag has been seen, it is still null here.
                nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, mTechLists);
                bEnDisReaderMode = true;
            }
        }
        return false;
    }

    private PendingIntent pendingIntent;

    private IntentFilter[] intentFiltersArray;

    String[][] techListsArray = new String[][]{
            new String[]{NfcA.class.getName(), NfcB.class.getName(),
                    NfcV.class.getName(), NfcF.class.getName(),
                    IsoDep.class.getName()}

    };

    /**
     * A tag matches a tech list when it supports every entry of any one inner array; with one
     * technology per inner array, a tag offering at least one of NfcF, NfcA, NfcB or NfcV passes.
     */
    String[][] mTechLists = new String[][]{
            new String[]{NfcF.class.getName()},
            new String[]{NfcA.class.getName()},
            new String[]{NfcB.class.getName()},
            new String[]{NfcV.class.getName()},};

    /**
     * Reader mode hands tags straight to MyReaderCallback for NFC-A, B, F and V; SKIP_NDEF_CHECK
     * stops the platform probing for NDEF content first, NO_PLATFORM_SOUNDS silences the system
     * tone, and the null Bundle keeps default reader options.
     */
    private void enableReaderMode() {
        if (nfcAdapter != null) {
            nfcAdapter.enableReaderMode(this, new MyReaderCallback(), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
            bEnDisReaderMode = true;
        }
    }

    AlertDialog.Builder alertDialog;

    class MyReaderCallback implements NfcAdapter.ReaderCallback {

        @Override
        public void onTagDiscovered(final Tag tag) {
            // onTagDiscovered is called on a binder thread, so the work is moved to the UI thread.
            NFC2Activity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Rebuilds the filter array used by the next enableForegroundDispatch
                        // call: one NDEF_DISCOVERED filter that accepts any MIME type.
                        IntentFilter ndef = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
                        ndef.addDataType("*/*");
                        intentFiltersArray = new IntentFilter[]{
                                ndef,
                        };
                        // ctidInfo is kept Base64-encoded in shared preferences under "ctidInfo";
                        // malformed Base64 makes decode throw IllegalArgumentException, which the
                        // catch below logs, and no auth call is made.
                        byte[] ctidInfo = Base64.decode(SPUtils.getInstance().getString("ctidInfo"), Base64.DEFAULT);
                        getNfcDate(tag,ctidInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        com.velratix.toolss.Utilss.logStr("error " + e.toString());
                    }

                }
            });
        }
    }

    /**
     * Reads two hex digits per byte, high nibble first: "0A1f" gives {0x0A, 0x1F}. An odd length
     * makes charAt(i + 1) run past the end and throw StringIndexOutOfBoundsException; a non-hex
     * character gives digit -1, which silently corrupts that byte.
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
     * Can be called from worker threads, since building and showing the dialog are posted to the
     * UI thread; the OK button's listener is empty, so pressing it only closes the dialog.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        });
    }

    /**
     * Sends an implicit broadcast with the caller name in "currentactivity" and an int "status";
     * receivers must register for the action string to get it.
     */
    public void sendMessage(String action, String currentActivity, int status) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentActivity);
        intent.putExtra("status", status);

        this.sendBroadcast(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendMessage("brilavex.ver.process.back", ProcessValues.nfc, 0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

    }

    /**
     * Field initialisers run in declaration order during construction, so these and randomCode
     * below are all set before onCreate or any tag callback.
     */
    private String organizeId=Settings.get("operator.organize_id", "YOUR_ORGANIZE_ID");
    private String appID=Settings.get("operator.app_id", "YOUR_APP_ID");
    /**
     * getAuthIDCardData is synchronous and returns its Result directly, so it runs on a worker
     * thread, with a new cached thread pool for every tag. The Result's code, value and msg are
     * only logged; value is cast to String, so a non-String value throws ClassCastException inside
     * the worker.
     */
    public void getNfcDate(Tag tag, byte[] ctidInfo){
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.submit(new Runnable() {
            @Override
            public void run() {
               IctidAuthService.IdCardData idCardData = new IctidAuthService.IdCardData(1, tag,ctidInfo,organizeId,appID);
               CtidAuthService ctidAuthService = new CtidAuthService(NFC2Activity.this);
               Result authIDCardData = ctidAuthService.getAuthIDCardData(randomCode,idCardData );
                com.velratix.toolss.Utilss.logStr("authIDCardData = "+ authIDCardData.code);
                com.velratix.toolss.Utilss.logStr("authIDCardData = "+ (String) authIDCardData.value);
                com.velratix.toolss.Utilss.logStr("authIDCardData = "+ authIDCardData.msg);
            }
        });

    }
    String randomCode = Settings.get("operator.random_code", "YOUR_RANDOM_CODE");
}
