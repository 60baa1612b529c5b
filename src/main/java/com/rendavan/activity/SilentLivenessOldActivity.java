/*
 * Runs a silent face liveness check on camera preview frames. On success it compresses the cropped
 * face into a Base64 string in ProcessValues.pic, then either runs a two-step server exchange or
 * broadcasts straight away to move the flow on. The SDK listener sets mInputData, and
 * onPreviewFrame forwards frames only while it is true. Listener callbacks and worker threads
 * report back through mHandler by message code, and the handler does the UI work and the JSON
 * parsing. Results are passed on through static fields in ProcessValues and UserInfoValues rather
 * than through intents.
 */
package com.rendavan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.blankj.utilcode.util.StringUtils;
import com.brilavex.verprocess.R;
import com.velratix.bean.UserInfoValues;
import com.velratix.httputil.HttpSendUtil;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.rendavan.toolss.UtilVer;
import com.velratix.BaseActivity;
import com.sensetime.liveness.silent.AbstractSilentLivenessActivity;
import com.sensetime.liveness.silent.ActivityUtils;
import com.sensetime.liveness.silent.SilentLivenessImageHolder;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.ImageUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;
import com.rendavan.bean.Values;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SilentLivenessOldActivity extends AbstractSilentLivenessActivity {

    private AlertDialog.Builder alertDialog;

    /**
     * Set in the non-OK branch of onDetectOver just before ERROR_GETFACE is posted, so the handler
     * reads the converted code from here.
     */
    private int resultErrorCode;

    private OnLivenessListener mLivenessListener = new OnLivenessListener() {
        // Time of the last prompt actually shown; it is used to throttle prompt changes to one
        // every 300 ms.
        private long mLastStatusUpdateTime;

        @Override
        public void onInitialized() {
            // Once the SDK reports it is ready, onPreviewFrame starts feeding frames; until then
            // frames are dropped.
            mInputData = true;
        }

        @Override
        public void onStatusUpdate(int detectionStatus, FaceOcclusion faceOcclusion, int faceDistance) {
            // For example, an update 120 ms after the last shown prompt is ignored. The timestamp
            // moves only when a prompt is shown, so the wait is never extended by ignored updates.
            if (SystemClock.elapsedRealtime() - mLastStatusUpdateTime < 300) {
                return;
            }
            // The order of these checks sets priority. A faceDistance of -1 wins over statuses 2
            // and 3, while a faceDistance of 1 shows only when the status is none of 1, 2 or 3.
            if (detectionStatus == 1) {
                mNoteTextView.setText(R.string.common_tracking_missed);
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (faceDistance == -1) {
                mNoteTextView.setText(R.string.common_face_too_close);
                mNoticeImage.setImageResource(R.drawable.common_ic_closeto_silent);
            } else if (detectionStatus == 2) {
                mNoteTextView.setText(R.string.common_tracking_out_of_bound);
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (detectionStatus == 3) {
                // Collects every part whose occlusion state is 2, with flag recording whether a
                // name is already in the list so "、" goes only between names. For example, eye and
                // mouth both at 2 give "eye、mouth". Mouth is checked last, so it never needs to
                // set flag.
                StringBuilder sb = new StringBuilder();
                boolean flag = false;
                if (faceOcclusion.getBrowOcclusionState() == 2) {
                    sb.append(getString(R.string.common_tracking_covered_brow));
                    flag = true;
                }
                if (faceOcclusion.getEyeOcclusionState() == 2) {
                    sb.append(flag ? "、" : "");
                    sb.append(getString(R.string.common_tracking_covered_eye));
                    flag = true;
                }
                if (faceOcclusion.getNoseOcclusionState() == 2) {
                    sb.append(flag ? "、" : "");
                    sb.append(getString(R.string.common_tracking_covered_nose));
                    flag = true;
                }
                if (faceOcclusion.getMouthOcclusionState() == 2) {
                    sb.append(flag ? "、" : "");
                    sb.append(getString(R.string.common_tracking_covered_mouth));
                }
                // The joined names fill the format argument of the covered prompt; if no part is
                // at state 2, an empty string is inserted.
                mNoteTextView.setText(getString(R.string.common_tracking_covered, sb.toString()));
                mNoticeImage.setImageResource(R.drawable.common_ic_notice_silent);
            } else if (faceDistance == 1) {
                mNoteTextView.setText(R.string.common_face_too_far);
                mNoticeImage.setImageResource(R.drawable.common_ic_faraway_silent);
            } else {
                mNoteTextView.setText(R.string.common_detecting);
                mNoticeImage.setImageResource(R.drawable.common_ic_detection_silent);
            }
            mLastStatusUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onError(ResultCode resultCode) {
            // Frame input stops before the activity finishes, so no further frames reach the SDK.
            mInputData = false;
            SilentLivenessOldActivity.this.setResult(ActivityUtils.convertResultCode(resultCode));
            SilentLivenessOldActivity.this.finish();
        }

        @Override
        public void onDetectOver(final ResultCode resultCode,
                                 final byte[] encryptData, List<byte[]> data, Rect rect) {
            // Frames stop on any result. The first returned image is written to FILE_IMAGE whether
            // or not the check passed.
            mInputData = false;
            if (data != null && !data.isEmpty()) {
                Bitmap bmp = BitmapFactory.decodeByteArray(data.get(0), 0, data.get(0).length);
                ImageUtil.saveBitmapToFile(bmp, FILE_IMAGE);
            }
            switch (resultCode) {
                case OK:
                    setResult(100);
                    if (data != null && !data.isEmpty() && rect != null) {
                        // The crop rectangle goes into the holder together with the frame, and the
                        // bytes read back are what the following steps encode.
                        SilentLivenessImageHolder.setImageData(data.get(0), rect);
                        byte[] image = SilentLivenessImageHolder.getImageData();
                        if ((image != null) && (image.length > 0)) {
                            //就是这块用的压缩的裁剪后的人脸图
                            Bitmap faceBitmap= BitmapFactory.decodeByteArray(image, 0, image.length);
                            Bitmap compressedBitmap=SSUtil.compressImage(faceBitmap, 20f);
                            // NO_WRAP keeps the Base64 text on one line, with no inserted line
                            // breaks.
                            ProcessValues.pic = Base64.encodeToString(Utilss.Bitmap2Bytes(compressedBitmap), Base64.NO_WRAP);
                            // The handler is told to continue only when the held image is
                            // non-empty.
                            mHandler.sendEmptyMessage(SEND_MESSAGE);
                        }
                    }
                    break;
                default:
                    // The SDK result is turned into an activity result code and kept so the
                    // ERROR_GETFACE case can show a matching message.
                    resultErrorCode = ActivityUtils.convertResultCode(resultCode);
                    SilentLivenessOldActivity.this.setResult(resultErrorCode);
                    mHandler.sendEmptyMessage(ERROR_GETFACE);
                    break;
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs in onPostCreate, after onCreate, using the license and model files under
        // FILES_PATH. The listener's onInitialized is what enables frame input.
        SilentLivenessApi.init(this, FILES_PATH + "SenseID_Liveness_Silent.lic", FILES_PATH + "SenseID_Silent_Liveness.model", mLivenessListener);
        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);  // 设置人脸相对于图像由近及远的比例
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (!mInputData) {
            return;
        }
        // The parent's size is used when there is a parent, otherwise the preview view's own size.
        int width = mCameraPreviewView.getWidth();
        int height = mCameraPreviewView.getHeight();
        ViewParent parent = mCameraPreviewView.getParent();
        if (parent != null) {
            width = ((View) parent).getWidth();
            height = ((View) parent).getHeight();
        }
        // The detection area is the central two-thirds of that view. For example, 600x900 gives
        // Rect(100, 150, 500, 750), since 600/6*5 is 500 in integer arithmetic.
        Rect rect = new Rect(width / 6, height / 6, width / 6 * 5, height / 6 * 5);
        // The view-space rectangle is converted to picture coordinates, and the NV21 bytes are
        // sent with the preview size and the camera rotation.
        SilentLivenessApi.inputData(bytes, PixelFormat.NV21, mSenseCamera.getPreviewSize(),
                mCameraPreviewView.convertViewRectToPicture(rect), true, mSenseCamera.getRotationDegrees());
    }
//错误返回
    public void showErrorMessage(int error) {
        // Passes the code to the static helper on BaseActivity.
        BaseActivity.showErrorMessage(error);
    }

    /**
     *  获取人脸结果，显示结果并发送data
     */
    private final int SEND_MESSAGE = 200;
    /**
     * Local message codes handled by mHandler together with the codes in Values.
     */
    private final int ERROR_GETFACE = 201;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the progress dialog on every message, whichever case follows.
            SSUtil.disDig();
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    com.velratix.toolss.Utilss.showToast(getApplicationContext(), "请检查网络连接");
                    // sendBack itself calls finish, so the activity is finished on this path.
                    sendBack();
                    finish();
                    break;
                case Values.SUCCESS_RESULT:
                    // faceResult was written by runFaceCtid on its worker thread before this
                    // message was posted.
                    parseRealPeopleResult(faceResult);
                    break;
                case Values.ERROR_PARSERESULT:
                    alertText("", "解析服务器返回数据失败");
                    break;
                case Values.ERROR_OCR_MESSAGE:
                    com.velratix.toolss.Utilss.showToast(getApplicationContext(), msg.getData().getString("error"));
                    break;
                case Values.ERROR_OCR_INTERNET:
                    com.velratix.toolss.Utilss.showToast(getApplicationContext(), "请检查网络");
                    break;
                case SEND_MESSAGE:
                    com.velratix.toolss.Utilss.logStr("silent send_message");
                    // Only the value "s1" triggers server verification; any other value skips the
                    // network and broadcasts at once.
                    if(ProcessValues.sendData_realPeople.equals("s1")){
                        SSUtil.showDig(ProcessValues.rlPeopleHint,SilentLivenessOldActivity.this);
                        // The dialog is shown before the thread starts, so the first message the
                        // chain posts back will dismiss it.
                        new Thread(runGetStreamNum).start();
                    }else{
                        sendNextActivity();
                    }
                    break;
                case ERROR_GETFACE:
                    showErrorMessage(resultErrorCode);
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String streamResult = "", streamNumber = "";
    /**
     * Runs off the UI thread. It expects a reply containing a "message" object with a
     * "streamNumber" field, stores that number in ProcessValues and then starts runFaceCtid. Any
     * parse failure, including a missing key, lands in the catch and posts ERROR_CONNECT.
     */
    Runnable runGetStreamNum = new Runnable() {
        @Override
        public void run() {
            try {
                streamResult = HttpSendUtil.getStreamNum(getApplicationContext());
                if (com.velratix.toolss.Utilss.checkStringValue(streamResult)) {
                    JSONObject jasonObj = (JSONObject) new JSONTokener(streamResult).nextValue();
                    jasonObj.getString("code");
                    JSONObject message = jasonObj.getJSONObject("message");
                    streamNumber = message.getString("streamNumber");

                    if (com.velratix.toolss.Utilss.checkStringValue(streamResult)) {
                        com.velratix.toolss.Utilss.logStr("streamNumber:" + streamNumber);
                        ProcessValues.streamNumber = streamNumber;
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

    private String faceResult = "";
    /**
     * Builds Params from this activity and calls the verification request. A response that passes
     * checkStringValue is posted as SUCCESS_RESULT, so parsing happens on the main thread;
     * otherwise, or on any exception, ERROR_CONNECT is posted.
     */
    Runnable runFaceCtid = new Runnable() {
        @Override
        public void run() {
            try {
                Params params = com.velratix.toolss.Utilss.getParams(SilentLivenessOldActivity.this);
                faceResult = HttpSendUtil.verifyProcessNormal(getApplicationContext(), params);

                if (com.velratix.toolss.Utilss.checkStringValue(faceResult)) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This single builder is created once here and reused by every alertText call.
        alertDialog = new AlertDialog.Builder(this);
    }

    private void alertText(final String title, final String message) {
        // Posts to the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    private void sendBack() {
        finish();
    }

    /**
     * 解析实人认证结果
     */
    private void parseRealPeopleResult(String result) {
        // Expects a top-level "code" plus a nested "message" object holding its own code, message
        // and tradeNo. An inner code of "0" records success and anything else records fail; both
        // outcomes go on to sendNextActivity. A top-level code other than "0" shows the server
        // message and finishes. A parse error posts ERROR_PARSERESULT, which shows a dialog and
        // leaves the activity open.
        try {
            com.velratix.toolss.Utilss.logStr("ctid faceResult:" + result);
            JSONObject jasonObj = (JSONObject) new JSONTokener(result).nextValue();
            if (jasonObj.getString("code").equals("0")) {
                JSONObject messageInfos = jasonObj.getJSONObject("message");
                String returnCode = messageInfos.getString("code");
                String returnInfo = messageInfos.getString("message");
                ProcessValues.tradeNoOur = messageInfos.getString("tradeNo");
                if (returnCode.equals("0")) {
                    UserInfoValues.verResult = "success";
                } else {
                    UserInfoValues.verResult = "fail";
                }
                UserInfoValues.verResultInfo = returnInfo;
                sendNextActivity();

            } else {
                com.velratix.toolss.Utilss.myToast(SilentLivenessOldActivity.this, jasonObj.getString("message"));

                sendBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * 设置返回的data
     */
    private void sendNextActivity() {
        com.velratix.toolss.Utilss.logStr("ProcessValues.realPeople:"+ProcessValues.realPeople);
        // Broadcasts action_front with ProcessValues.realPeople as the current step and status 0,
        // then finishes this screen.
        sendMessage(ProcessValues.action_front, ProcessValues.realPeople, 0);
        finish();
    }

    /**
     * Sends a broadcast for the given action; receivers read the "currentactivity" and "status"
     * extras.
     */
    public void sendMessage(String action, String currentactivity, int status) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("currentactivity", currentactivity);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

}
