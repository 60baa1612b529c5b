/*
 * Reads an identity card over NFC, pairing each read with a random challenge fetched from a
 * server. On every resume the activity turns on reader mode when the adapter exists and is
 * enabled. It then shows a progress dialog and starts a background request that fills streamNumber
 * and randomData; handler closes the dialog on success, while mHandler shows a retry alert on
 * failure. When a tag arrives, the reader callback hands the tag and the challenge bytes to
 * IDImpl, Base64-encodes the returned ID data and opens RzmActivity with it and the challenge.
 */
package com.ralvitra.liveness.sample.process;

import com.brilavex.verprocess.Settings;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.example.sdtverify.sdtVerify;
import com.lannenex.entity.ResultModel;
import com.lannenex.impl.IDImpl;
import com.velratix.bean.Values;
import com.velratix.httputil.HttpRequestUtil;
import com.ralvitra.liveness.sample.R;
import com.velratix.toolss.Utilss;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class NFCNew extends  AppCompatActivity{


    private AlertDialog.Builder alertDialog;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private TextView tv_nfc;
    boolean bEnDisReaderMode = false;
    ProgressDialog myDialog;

    /**
     * Shows a progress dialog with the given message and keeps it in myDialog so disDig can
     * dismiss it from either handler.
     */
    public void showDig(String message) {
        myDialog = ProgressDialog.show(this, "提示", message);
    }
    private void disDig() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initWidgets();

    }

    @Override
    protected void onResume() {
        super.onResume();
        readNfc = false;
        // Reader mode is set up before refreshStatus starts the challenge request, so a card read
        // before that request finishes still sees randomData as the empty string.
        isNfcEnabled();
        refreshStatus();
    }

    @Override
    protected void onStart() {
        Utilss.logStr("onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Utilss.logStr("onRestart");
        super.onRestart();
    }


    private void initWidgets() {
        tv_nfc = (TextView)findViewById(R.id.tv_nfc);
        alertDialog = new AlertDialog.Builder(this);
    }

    //判断手机nfc是否开启
    private boolean isNfcEnabled() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The single-top flag lets the PendingIntent reach the running instance instead of
        // stacking a new one; it is rebuilt on every resume.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        String packageName = getPackageName();
        Log.e("result code----:",packageName);
        // setEnvPath is called with the package name, and its result is only logged.
        Log.e("result code----:",sdtVerify.setEnvPath(packageName) + "-" + packageName);


        if (nfcAdapter == null) {
            return false;
        } else if (!nfcAdapter.isEnabled()) {
            return false;
        } else {
            enableReaderMode();
            bEnDisReaderMode = true;
        }
        return false;
    }

    //读卡监听
    private void enableReaderMode() {
        if (nfcAdapter != null) {
            // Polls for NFC-A, B, F and V tags, skips the NDEF probe so tags are passed through as
            // raw tags, and mutes the platform sound; every tag goes to a new MyReaderCallback.
            nfcAdapter.enableReaderMode(this, new MyReaderCallback(),
                    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                            | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                            | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                    null);
            //FLAG_READER_NO_PLATFORM_SOUNDS关闭读卡器后的声音

            bEnDisReaderMode = true;
        }
    }

    //读卡器
    class MyReaderCallback implements NfcAdapter.ReaderCallback {

        @Override
        public void onTagDiscovered(final Tag tag) {
            // The Runnable is invoked with run() and not posted or threaded, so the whole read and
            // the startActivity call happen on the thread that delivered the tag.
            new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e("e","读取到了");
                        IDImpl id = new IDImpl();
                        tagResult = tag;
                        // Converts the hex challenge to bytes; if the server reply has not arrived
                        // yet, randomData is empty and this yields zero bytes with dataLen 0.
                        byte[] randomDataByte = hexStringToByteArray(randomData);
                        short dataLen = (short) randomDataByte.length;

                        // ID_YanZheng gets the tag, the challenge length as a short and the
                        // challenge bytes; the ID data in its ResultModel is what gets encoded and
                        // forwarded.
                        ResultModel model = id.ID_YanZheng(tag,dataLen,randomDataByte,1);

                        Utilss.logStr("id验证数据："+Utilss.toHexStringNoSpace(model.getIDData(),model.getIDData().length) + "---" + model.getStatus());

                        try {
                            // A failed check is only logged, and the flow continues either way.
                            if(!Utilss.checkStringValue(Utilss.toHexStringNoSpace(model.getIDData(),model.getIDData().length))) {
                                Utilss.logStr("error checkStringValue");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Utilss.logStr("error checkStringValue11");
                        }

                        String id2Data = Base64.encodeToString(model.getIDData(),Base64.NO_WRAP);

                        Utilss.logStr("result wzpath:" + model.getWZPath() + "-" + model.getWZName());
                        Utilss.logStr("id2Data:" + id2Data);


                        // RzmActivity opens only when the Base64 text passes checkStringValue;
                        // otherwise the read ends after the logs.
                        if(Utilss.checkStringValue(id2Data)) {
                            Intent intent = new Intent(NFCNew.this,RzmActivity.class).putExtra("id2Data",id2Data).putExtra("randomData",randomData);
                            startActivity(intent);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Utilss.logStr("error checkStringValue13");
                    }
                }
            }.run();
        }
    }

    private void refreshStatus() {
        // Of the three adapter states, only the enabled one starts the challenge request and the
        // progress dialog.
        if (nfcAdapter == null) {
            tv_nfc.setText("该机器不支持NFC,请更换手机尝试");
        } else if (nfcAdapter.isEnabled()) {
            showDig("正在初始化,请稍后");
            // The request runs off the main thread, and its outcome comes back through handler or
            // mHandler, both of which dismiss this dialog.
            new Thread(getSq).start();
            tv_nfc.setText("请将身份证放在NFC读卡区域...");
        } else {
            tv_nfc.setText("请确认NFC功能已打开");
        }
    }


    /**
     * Filled by getSq from the server reply; randomData is the hex challenge sent to the card and
     * passed on to RzmActivity.
     */
    private String streamNumber = "";
    private String randomData = "";

    private boolean readNfc = false;
    private final int GETID2DATA =0;
    
    private Tag tagResult;
    Runnable getSq = new Runnable() {
        @Override
        public void run() {
            try {
                // The request URL comes from the Settings key genseq.url, with a built-in default.
                HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(Settings.get("genseq.url", "http://203.0.113.10:9000/check/genseq"),null,null);
                InputStream is = conn.getInputStream();
                if(is!=null) {
                    String result = Utilss.getHttpReturnData(is);
                    Utilss.logStr("收到数据：" + result);

                    // Expects a JSON object with string fields streamNumber and randomData; a
                    // missing key throws, and the catch posts ERROR_CONNECT.
                    JSONObject json = new JSONObject(result);
                    streamNumber = json.getString("streamNumber");
                    randomData = json.getString("randomData");
                    Utilss.logStr("streamNumber" + streamNumber);
                    // Both fields must pass checkStringValue, and either one failing counts as a
                    // connection error.
                    if(!Utilss.checkStringValue(streamNumber) || !Utilss.checkStringValue(randomData)) {

                        mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                    } else {

                        handler.sendEmptyMessage(GETID2DATA);
                    }

                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                e.printStackTrace();
            }
        }
    };
    private String randomDataTest = "3945323239374541343031463830453600663045022100EFA7D915DDBEBA443C9EA53F878B5A0C18C712DB357CA8AF909CB461B6BC0AB8022002BDB7CC8B802411D5405E0BE1CDEB3F18162A3B022F4735D5BFBBCA5A1DA442";

    /**
     * Built during field initialisation on the main thread, so its messages run there and may
     * touch the UI.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            disDig();
            super.handleMessage(msg);
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    alertText("","连接失败,请检查服务器和网络");
                    break;
                default:
                    break;
            }
        }
    };

    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK retries the challenge request on a new thread, without showing a
                        // progress dialog.
                        new Thread(getSq).start();
                    }
                }).show();
            }
        });
    }

    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETID2DATA:
                 // Success only closes the dialog, because the challenge is already stored in the
                 // fields and the screen now waits for a card.
                 disDig();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns each pair of hex digits into one byte, high digit first: "0A1F" gives length 2,
     * data[0] = (0<<4)+10 = 10 and data[1] = (1<<4)+15 = 31. An odd length makes charAt(i+1) throw
     * on the last digit, and a non-hex character gives digit -1, which is added without a check.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

}
