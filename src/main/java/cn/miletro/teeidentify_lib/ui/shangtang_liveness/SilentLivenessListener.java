/*
 * Relays the silent-liveness detector's callbacks to the hosting activity and turns each callback
 * into on-screen hints or a final activity result. Status updates are throttled and mapped to one
 * hint string at a time. Errors and detection results clear the activity's livenessRunning flag,
 * drop any queued work on its main handler and finish it with a FaceStatus. On success the best
 * frame is cropped to the face, re-encoded as JPEG, wrapped in a PacketData and passed to the
 * session's DataProcessor, whose output is stored in the shared AppSession.
 */
package cn.miletro.teeidentify_lib.ui.shangtang_liveness;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;

import cn.miletro.teeidentify_lib.processor.DataProcessor;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.fragment.FaceStatus;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ObjectUtils;

import com.galtatix.crypto.PacketData;
import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

class SilentLivenessListener implements OnLivenessListener {

    final SilentLivenessActivity activity;
    /**
     * Elapsed-realtime timestamp of the last hint shown; zero until the first one, used only to
     * throttle onStatusUpdate.
     */
    private long lastCallbackTime;

    SilentLivenessListener(SilentLivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitialized() {
        // livenessRunning becomes true here and is cleared again in onError and onDetectOver.
        activity.livenessRunning = true;
    }

    @Override
    public void onStatusUpdate(int trackingState,
                               FaceOcclusion occlusionInfo,
                               int isTooFarOrClose) {

        // Calls arriving within 300 ms of the last shown hint are dropped, e.g. last hint at 1000
        // ms, a call at 1250 ms is ignored and one at 1300 ms is shown. Every call that gets past
        // this sets a hint and so refreshes the timestamp.
        if ((SystemClock.elapsedRealtime() - lastCallbackTime) < 300) {
            return;
        }

        // The branch order sets precedence: a lost track beats "too close", which beats
        // out-of-bounds and occlusion; "too far" shows only when trackingState is none of 1, 2 or
        // 3.
        if (trackingState == 1) {
            activity.hintView.setText(R.string.common_tracking_missed);

        } else if (isTooFarOrClose == -1) {
            activity.hintView.setText(R.string.common_face_too_close);

        } else if (trackingState == 2) {
            activity.hintView.setText(R.string.common_tracking_out_of_bound);

        } else if (trackingState == 3) {
            // Joins the occluded parts (state 2) with "、", using need_append to put a separator
            // before all but the first, e.g. eye and mouth give "eye、mouth". If no part has state
            // 2, an empty string is formatted into the template.
            StringBuilder stringBuilder = new StringBuilder();

            boolean need_append = false;
            if (occlusionInfo.getBrowOcclusionState() == 2) {
                //brow occlusion
                stringBuilder.append(activity.getString(R.string.common_tracking_covered_brow));
                need_append = true;
            }
            if (occlusionInfo.getEyeOcclusionState() == 2) {
                //eye occlusion
                stringBuilder.append(need_append ? "、" : "");
                stringBuilder.append(activity.getString(R.string.common_tracking_covered_eye));
                need_append = true;
            }
            if (occlusionInfo.getNoseOcclusionState() == 2) {
                //nose occlusion
                stringBuilder.append(need_append ? "、" : "");
                stringBuilder.append(activity.getString(R.string.common_tracking_covered_nose));
                need_append = true;
            }
            if (occlusionInfo.getMouthOcclusionState() == 2) {
                //mouth occlusion
                stringBuilder.append(need_append ? "、" : "");
                stringBuilder.append(activity.getString(R.string.common_tracking_covered_mouth));
            }
            activity.hintView.setText(activity.getString(R.string.common_tracking_covered, stringBuilder.toString()));

        } else if (isTooFarOrClose == 1) {
            activity.hintView.setText(R.string.common_face_too_far);

        }else{
            activity.hintView.setText(R.string.common_detecting);
        }

        lastCallbackTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onError(ResultCode errorCode) {
        // The mapped SDK error becomes the activity result before finishing with an unset
        // FaceStatus.
        activity.livenessRunning = false;
        activity.setResult(ResultCodeMapper.mapResultCode(errorCode));
        // A null token removes every pending callback and message on the handler, so nothing
        // queued runs after finishing.
        activity.mainHandler.removeCallbacksAndMessages(null);
        activity.finishWithResult(new FaceStatus());
    }

    /**
     * @param sameFrameImages  静默活体最佳照片
     * @param faceRect        人脸宽高信息，宽为Rect.right - Rect.left， 高为Rect.bottom - Rect.top
     */

    @Override
    public void onDetectOver(ResultCode resultCode, byte[] image, List sameFrameImages, Rect faceRect) {
        activity.livenessRunning = false;

        if(sameFrameImages!=null){
            sameFrameImages.isEmpty();
        }

        // Clears all pending main-handler work before the result is decided, as in onError.
        activity.mainHandler.removeCallbacksAndMessages(null);
        FaceStatus faceStatus = new FaceStatus();
        switch (resultCode) {
            case OK:
                // Set even when no image is produced because the list is empty or faceRect is
                // null.
                activity.setResult(Activity.RESULT_OK);

                // Without a non-empty image list and a face rectangle the activity still finishes
                // with RESULT_OK but an unset FaceStatus and no photo.
                if (sameFrameImages != null && !sameFrameImages.isEmpty() && faceRect != null) {
                    DebugLog.info("ctcdev", "onDetectOver: OK " + Thread.currentThread().getName());

                    // Status 258 is set before processing; its text is copied into resultInfo.msg
                    // if the transform succeeds.
                    faceStatus.setStatus(258);

                    // The first list element is taken as the encoded image bytes and copied before
                    // decoding.
                    byte[] firstImage = (byte[]) sameFrameImages.get(0);
                    byte[] imageBytes = Arrays.copyOf(firstImage, firstImage.length);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    //裁剪人脸区域，并限制在图片范围内
                    int left = faceRect.left >= 0 ? faceRect.left : 0;
                    int top = faceRect.top >= 0 ? faceRect.top : 0;
                    int right = faceRect.right <= bitmap.getWidth() ? faceRect.right : bitmap.getWidth();
                    int bottom = faceRect.bottom <= bitmap.getHeight() ? faceRect.bottom : bitmap.getHeight();
                    Bitmap faceBitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 keeps the JPEG compression as light as the encoder allows.
                    faceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    // Every header field is a zero-filled array of fixed length; only payload
                    // carries data, the cropped JPEG.
                    PacketData packet = new PacketData();
                    packet.digest = new byte[32];
                    packet.sender = new byte[18];
                    packet.signTime = new byte[4];
                    packet.flags = new byte[2];
                    packet.nonce = new byte[8];
                    packet.iv = new byte[8];
                    packet.signature = new byte[32];
                    packet.header = new byte[18];
                    packet.payload = baos.toByteArray();
                    // Both bitmaps are recycled once the JPEG bytes have been copied out of the
                    // stream.
                    faceBitmap.recycle();
                    bitmap.recycle();

                    // Encoding uses the processor and factors held by the shared AppSession.
                    DataProcessor  cameraDataProcessor = ObjectUtils.resolve(AppSession.getInstance().processor);
                    FactorsEnc factorsEnc=AppSession.getInstance().getFactors();
                    ImageData imageData =cameraDataProcessor.processImage(factorsEnc,packet);
                    // Only a successful transform writes the status text, the status code as a
                    // string and the content into the session's result and auth data.
                    if(imageData.transform().isSuccessful()){
                        AppSession.getInstance().resultInfo.msg= faceStatus.getStatusText();
                        AppSession.getInstance().resultInfo.resultCd=""+imageData.status;
                        AppSession.getInstance().getAuthData().faceInfo.photo=imageData.content;
                    }
                }
                break;
            default:
                DebugLog.info("ctcdev", "onDetectOver: failed");
                // Any non-OK code is mapped to an activity result and the FaceStatus is left
                // unset.
                activity.setResult(ResultCodeMapper.mapResultCode(resultCode));
                break;
        }
        // Both branches finish here, after the activity result has been set.
        activity.finishWithResult(faceStatus);
    }
}
