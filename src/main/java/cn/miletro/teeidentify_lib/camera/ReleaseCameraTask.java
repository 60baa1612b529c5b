/*
 * A Callable that releases the camera and then finishes the TA; pause() keeps no Future, so its
 * return value is not read.
 */
package cn.miletro.teeidentify_lib.camera;

import java.util.concurrent.Callable;

class ReleaseCameraTask implements Callable<Boolean> {
    final CameraPresenter presenter;


    ReleaseCameraTask(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Boolean call() throws Exception {
        return releaseCamera();
    }

    public Boolean releaseCamera() throws Exception {
        presenter.camera.release();
        presenter.ctidApi.finishTa();
        return true;
    }
}
