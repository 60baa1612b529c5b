/*
 * A Runnable that releases the camera and finishes the TA.
 */
package cn.miletro.teeidentify_lib.camera;

class StopCameraRunnable implements Runnable {

    final CameraPresenter presenter;

    StopCameraRunnable(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.camera.release();
        // -12 reaches the handler only when finishTa reports success.
        if (presenter.ctidApi.finishTa()) {
            presenter.handler.obtainMessage(-12).sendToTarget();
        }
    }
}
