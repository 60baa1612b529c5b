/*
 * Connects a camera preview to a CtidApi that classifies frames into a FaceStatus. bindView
 * creates the camera and the FaceStatus and takes the api from AppSession, so it must run before
 * any other method. start submits an OpenCameraTask that attaches ImageAvailableListener as the
 * frame callback, and that listener updates faceStatus and posts to handler. pause and resume both
 * detach the callback and then release the camera on a worker thread.
 */
package cn.miletro.teeidentify_lib.camera;

import android.os.Handler;

import cn.miletro.callback.DataCallback;
import cn.miletro.camera2.CameraDevice;
import cn.miletro.camera2.impl.CameraDeviceImpl;
import cn.miletro.camera2.view.AutoFitTextureView;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.ui.ShowImageActivity;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.fragment.FaceStatus;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CameraPresenter implements CameraController<ShowImageActivity, FaceStatus> {
	Handler handler;
	CameraDevice camera;
	CtidApi ctidApi;
	FaceStatus faceStatus;
	private Future<Boolean> openTask;
	DataCallback listener = new ImageAvailableListener(this);
	private ShowImageActivity activity;

	@Override
	public void bindView(ShowImageActivity activity, AutoFitTextureView textureView) {
		this.activity = ViewUtils.checkNotNull(activity);
		camera = new CameraDeviceImpl(activity, textureView);
		// The session processor must implement CtidApi, since the cast result is used as one.
		ctidApi = ViewUtils.cast(AppSession.getInstance().processor);
		faceStatus = new FaceStatus();
	}

	@Override
	public FaceStatus getResult() {
		return getFaceStatus();
	}

	@Override
	public void start() {
		this.activity.onSurfaceReady();
		// A task is submitted when none has been started yet, or whenever ctidApi.isReady()
		// returns true. Each submission creates a new cached thread pool.
		if (openTask == null || ctidApi.isReady()) {
			ExecutorService service = Executors.newCachedThreadPool();
			openTask = service.submit(new OpenCameraTask(this));
		}
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setPreviewSize(int width, int height) {
		camera.setPreviewSize(width, height);
	}

	public FaceStatus getFaceStatus() {
		return faceStatus;
	}

	@Override
	public void setZoom(int desiredWidth, int desiredHeight) {
		camera.setZoom(desiredWidth, desiredHeight);
	}

	@Override
	public void pause() {
		// Detaching first stops frames from reaching the listener while ReleaseCameraTask releases
		// the camera and finishes the TA.
		camera.setDataCallback(null);
		ExecutorService service = Executors.newCachedThreadPool();
		service.submit(new ReleaseCameraTask(this));
	}

	@Override
	public void resume() {
		// Uses StopCameraRunnable, which releases the camera and posts -12 to handler when
		// finishTa succeeds.
		camera.setDataCallback(null);
		ExecutorService service = Executors.newCachedThreadPool();
		service.submit(new StopCameraRunnable(this));
	}

}
