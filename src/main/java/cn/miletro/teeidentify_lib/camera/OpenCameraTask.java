/*
 * A Callable that initialises the TA and attaches the presenter's frame listener to the camera;
 * start() runs it off the calling thread.
 */
package cn.miletro.teeidentify_lib.camera;

import cn.miletro.teeidentify_lib.util.DebugLog;

import java.util.concurrent.Callable;

class OpenCameraTask implements Callable<Boolean> {
    final CameraPresenter presenter;


    OpenCameraTask(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Boolean call() throws Exception {
        return openCamera();
    }

    public Boolean openCamera() throws Exception {
        DebugLog.info("ctcdev", "UnSecurityCamera-- before: ");
        // initTa(1, 1) runs first. The listener is attached if it returns true or if the api is
        // not ready. BaseDataProcessor's initTa returns true, so with it the listener is attached.
        if (presenter.ctidApi.initTa(1, 1) || !presenter.ctidApi.isReady()) {
            DebugLog.info("ctcdev", "run: open camera");
            presenter.camera.setDataCallback(presenter.listener);
        }
        // Returns true whether or not the listener was attached.
        return true;
    }
}
