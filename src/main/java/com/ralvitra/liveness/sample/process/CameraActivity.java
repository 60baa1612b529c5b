/*
 * Lets the user take a photo with the system camera, shows a reduced copy and stores it
 * Base64-encoded in ProcessValues.pic. On the next button it either forwards at once or, when
 * ProcessValues.sendData_cameraPage is "s1", runs a two-request server check first. The check runs
 * on worker threads in a fixed order: runGetStreamNum fetches a stream number, then starts
 * runFaceCtid, which fetches the verification result. Each runnable reports back through mHandler,
 * so all UI changes happen on the main thread. Results are left in static fields of ProcessValues
 * and UserInfoValues, and the screen ends by broadcasting action_front or action_back with
 * cameraPage, then finishing.
 */
package com.ralvitra.liveness.sample.process;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velratix.BaseActivity;
import com.velratix.bean.UserInfoValues;
import com.velratix.bean.Values;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.utils.SSUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraActivity extends BaseActivity {

    /**
     * 拍照页面
     */

    private Button btn_shoot;

    private Button btn_next;

    private ImageView iv_show;

    /**
     * Handler message codes. mHandler also handles Values' codes 1 to 5, so a new constant must
     * not reuse any of them. ERROR_GETFACE is never handled by mHandler.
     */
    private final int SEND_MESSAGE = 200;
    private final int ERROR_GETFACE = 201;

    /**
     * Raw stream-number response; it is written and read only on the runGetStreamNum worker
     * thread.
     */
    private String streamResult = "";
    private String streamNumber = "";
    /**
     * Verification response body. It is assigned on the runFaceCtid thread before SUCCESS_RESULT
     * is sent, so the handler reads the finished string.
     */
    private String faceResult = "";
    private AlertDialog.Builder alertDialog;  //对话框
    /**
     * useCamera assigns this same path again, and onActivityResult reads the photo from here, so
     * both must name one file.
     */
    private File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/temp.jpg");

    //代表拍照
    private int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // 初始化控件
        initWidgets();
        // 初始化点击事件
        setOnclickLister();
        // A single Builder kept for alertText; each show() builds a new dialog from it.
        alertDialog = new AlertDialog.Builder(CameraActivity.this); //弹出框

    }

    /**
     * 初始化控件
     */
    private void initWidgets() {

        btn_shoot = (Button) findViewById(R.id.btn_Shoot);

        btn_next = (Button) findViewById(R.id.btn_next);

        iv_show = (ImageView) findViewById(R.id.iv_show);


    }

    /**
     * 初始化点击事件
     */
    private void setOnclickLister() {

        btn_shoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Write access to external storage is needed because the camera writes the photo
                // into that shared file.
                applyWritePermission();

            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(SEND_MESSAGE);
            }
        });

    }

    //申请写存储权限，已授权则调用系统相机
    public void applyWritePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below API 23 permissions are granted at install time, so the camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                // Request code 1 asks the user for access; this path does not open the camera
                // itself.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            useCamera();
        }
    }

    /**
     * Passes a content URI for the shared file as EXTRA_OUTPUT, so the camera app writes the
     * full-size photo there instead of returning it in the result Intent.
     */
    private void useCamera() {
        //创建隐式Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定拍照后的存放路径
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/temp.jpg");
        //创建文件夹
        file.getParentFile().mkdirs();

        //必须使用uri ,动态获取
        Uri uri = FileProvider.getUriForFile(this, "xc", file);

        //给所有能处理拍照的activity授予uri读写权限
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Every app that can answer the capture intent gets read and write access to the URI,
        // since a FileProvider URI is otherwise private to this app.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        //开启意图
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 因为我们需要把拍照之后的图片显示在图片控件中，故需要到拍照之后
     * 所以需要重写以下方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code leaves the image view and ProcessValues.pic
        // unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            //加载显示加载图片
            Uri uri = FileProvider.getUriForFile(this, "xc", file);
            Log.e("TAG", "---------" + uri);
            //系统返回的图片尺寸数据太大，需要根据情况进行压缩，不然会内存溢出从而报错
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            //将拍摄的照片显示出来
            bitmap = Utilss.resizeImage(bitmap, 240, 320);
            // The view shows the reduced bitmap (240 and 320 passed to resizeImage), and that same
            // reduced bitmap, not the full file, is what gets encoded below.
            iv_show.setImageBitmap(bitmap);
            
            // Utilss.Bitmap2Bytes is passed the reduced bitmap and 80; the next line logs the
            // resulting byte count.
            byte[] data_compress = Utilss.Bitmap2Bytes(bitmap, 80);
            
            Utilss.logStr("camera data length:" + data_compress.length);
            // NO_WRAP keeps the Base64 text on one line. The static field holds the photo after
            // this activity finishes.
            ProcessValues.pic = Base64.encodeToString(data_compress, Base64.NO_WRAP);
        }
    }

    /**
     * Forward exit: broadcasts action_front for cameraPage with status 0, then closes this screen.
     */
    private void sendNextActivity() {
        Utilss.logStr("ProcessValues.cameraPage:" + ProcessValues.cameraPage);
        sendMessage(ProcessValues.action_front, ProcessValues.cameraPage, 0);
        finish();
    }

    /**
     * Broadcasts navigation to any receiver registered for action, carrying the page name and
     * status as extras; this class only passes status 0.
     */
    public void sendMessage(String action, String currentactivity, int status)
    {
        Intent intent = new Intent();
        intent.setAction(action);//action与接收器相同
        intent.putExtra("currentactivity", currentactivity);//当前页面
        intent.putExtra("status", status);//状态
        sendBroadcast(intent);
    }
    
    /**
     * Backward exit, reached when a request fails or the server rejects the check.
     */
    private void sendBack() {
        sendMessage(ProcessValues.action_back, ProcessValues.cameraPage, 0);
        finish();
    }

    // 服务器端返回stream的序号
    Runnable runGetStreamNum = new Runnable() {

        @Override
        public void run() {
            try {
                streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
                if (Utilss.checkStringValue(streamResult)) {

                    // Expects an object with "code" and a "message" object holding "streamNumber";
                    // a missing key or a non-object value throws and ends in ERROR_CONNECT.
                    JSONTokener streamTokener = new JSONTokener(streamResult);
                    JSONObject streamJson = (JSONObject) streamTokener.nextValue();
                    // The value is unused, but the call throws when "code" is absent.
                    streamJson.getString("code");
                    JSONObject streamMessageObj = streamJson.getJSONObject("message");
                    streamNumber = streamMessageObj.getString("streamNumber");

                    if (Utilss.checkStringValue(streamResult)) {
                        Utilss.logStr("streamNumber:" + streamNumber);
                        // The number is stored statically before the second request starts.
                        ProcessValues.streamNumber = streamNumber;
                        // The verification request runs on its own thread only after this point.
                        new Thread(runFaceCtid).start();
                    } else {
                        mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                    }

                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }

        }
    };

    Runnable runFaceCtid = new Runnable() {

        @Override
        public void run() {
            try {

                // Utilss.getParams builds the request parameters from this activity.
                Params ctidParams = Utilss.getParams(CameraActivity.this);

                faceResult = HttpSendUtil.verifyProcessNormal(getApplicationContext(), ctidParams);

                // Any answer that passes checkStringValue is sent as SUCCESS_RESULT; its content
                // is judged later in parseRealPeopleResult.
                if (Utilss.checkStringValue(faceResult)) {
                    mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }

                Log.e("result", "faceResult:" + faceResult);

            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }

        }
    };

    /**
     * Created as a field on the main thread, so handleMessage runs there; the worker runnables
     * send codes here instead of touching views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message before the switch, so a dialog from SSUtil.showDig is closed
            // whatever the outcome.
            SSUtil.disDig();
            switch (msg.what) {
            case Values.ERROR_CONNECT:
                Utilss.showToast(getApplicationContext(), "请检查网络连接");
                sendBack();
                finish();
                break;

            case Values.ERROR_OCR_INTERNET:
                Utilss.showToast(getApplicationContext(), "请检查网络");
                break;

            case Values.SUCCESS_RESULT:
                // 解析服务器返回的认证结果
                parseRealPeopleResult(faceResult);
                break;

            case Values.ERROR_PARSERESULT:
                alertText("", "解析服务器返回数据失败");
                break;

            case SEND_MESSAGE:
                Utilss.logStr("silent send_message");
               
                // Only "s1" triggers the server check; any other value forwards without a request.
                if (ProcessValues.sendData_cameraPage.equals("s1")) {
                    SSUtil.showDig(ProcessValues.rlPeopleHint, CameraActivity.this);
                    new Thread(runGetStreamNum).start();
                } else {
                    sendNextActivity();
                }
                
                break;

            case Values.ERROR_OCR_MESSAGE:
                Utilss.showToast(getApplicationContext(), msg.getData().getString("error"));
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses {"code":"0","message":{"code":..,"message":..,"tradeNo":..}}. For example, an inner
     * code "1" with message "x" stores verResult "fail" and verResultInfo "x" and still forwards.
     * An outer code other than "0" toasts the top-level message and goes back. A JSON error posts
     * ERROR_PARSERESULT, which shows an alert.
     */
    private void parseRealPeopleResult(String result) {
        try {
            Utilss.logStr("ctid faceResult:" + result);
            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
            String code = jsonObj.getString("code");
            if (code.equals("0")) {
                JSONObject messageObj = jsonObj.getJSONObject("message");
                String verCode = messageObj.getString("code");
                String verMessage = messageObj.getString("message");
                // Saved before the outcome is judged, so it is kept for pass and fail alike.
                ProcessValues.tradeNoOur = messageObj.getString("tradeNo");

                if (verCode.equals("0")) {
                    UserInfoValues.verResult = "success";
                } else {
                    UserInfoValues.verResult = "fail";
                }

                UserInfoValues.verResultInfo = verMessage;

                sendNextActivity();
            } else {
                String message = jsonObj.getString("message");
                Utilss.myToast(CameraActivity.this, message);
                sendBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }
    
    /**
     * Posts to the UI thread, so it may be called from a worker thread; each call shows a new
     * dialog from the shared Builder.
     */
    private void alertText(final String title, final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog
                        .setTitle("提示")
                        .setMessage(message)
                        // 普通点击事件
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
    
}
