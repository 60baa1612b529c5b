/*
 * Receives camera frames, passes each to the CtidApi and writes the resulting face status into the
 * presenter's FaceStatus. When the status says a result is ready, it copies the message, result
 * code and photo into AppSession and then detaches itself on the next frame. Each processed frame
 * posts the current status text to the presenter's handler.
 */
package cn.miletro.teeidentify_lib.camera;

import cn.miletro.callback.DataCallback;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.DebugLog;

import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.miletro.teeidentify_lib.beans.OutData;

class ImageAvailableListener implements DataCallback {

	final CameraPresenter presenter;

	ImageAvailableListener(CameraPresenter presenter) {
		super();
		this.presenter = presenter;
	}

	@Override
	public void onData(byte[] data) {
		// Frames are ignored while ctidApi reports ready, and when the data is null.
		if (presenter.ctidApi.isReady() || data == null) {
			return;
		}
		// Once a result exists, the listener unregisters itself so later frames are not processed.
		if (presenter.faceStatus.isResultReady()) {
			presenter.camera.setDataCallback(null);
			return;
		}
		if (data.length > 0) {
			new FactorsEnc.Builder().setContent(AppSession.getInstance().getContent()).build();
			ImageData image = presenter.ctidApi.getImageInfo(AppSession.getInstance().getFactors(), data, false);
			if (image != null) {
				DebugLog.info("ctcdev", "onImageAvailable: " + image.status + " " + presenter.faceStatus.getStatusText() + " " + Thread.currentThread().getName());
				presenter.faceStatus.setStatus(image.status);
				OutData outData = image.transform();
				if (presenter.faceStatus.isResultReady()) {
					// A real face forces resultCd to "0" before it is copied to the session.
					if (presenter.faceStatus.isRealFace()) {
						outData.resultCd = "0";
					}
					AppSession.getInstance().statusData.msg = outData.msg;
					AppSession.getInstance().statusData.resultCd = outData.resultCd;
					AppSession.getInstance().getResultData().info.photo = outData.info.photoData;
				}
				// The message uses what 0 with the status text as obj.
				presenter.handler.obtainMessage(0, presenter.faceStatus.getStatusText()).sendToTarget();
			}
		}
	}
}
