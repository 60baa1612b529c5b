/*
 * Serves as the base for identify-flow presenters that hand an ApiResponse result back to a caller
 * thread. Subclasses block a worker caller in awaitMainThread and release it through countDown,
 * which stop and releaseAction also call. The send helpers broadcast local intents on a given
 * action, with hideLoadingView, @COVER or FINISH extras.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import cn.miletro.net.response.ApiResponse;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.flow.model.ConfigData;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.contract.IdentifyFlow;

import java.util.concurrent.CountDownLatch;

public abstract class BasePresenter<T> implements IdentifyFlow {

    protected Activity activity;
    protected ApiResponse<T> resultHolder;
    protected ConfigData config;
    /**
     * Null until the first awaitMainThread call on a worker thread.
     */
    protected CountDownLatch latch;
    /** The result under the names the flows use for it. */
    protected ApiResponse<T> response;
    protected ApiResponse<T> result;
    protected String errorMessage;

    public BasePresenter(Activity activity) {
        this.activity = ViewUtils.checkActivity(activity);
        config = new ConfigData();
        resultHolder = new ApiResponse<>();
        // All three fields hold one ApiResponse, so a write through any of them shows in
        // getResponse and getResult; reassigning one would split them.
        response = result = resultHolder;
    }

    protected void sendHideLoading(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("hideLoadingView", true);
        // LocalBroadcastManager delivers only to receivers registered with it inside this app
        // process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void sendCover(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("@COVER", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void sendUncover(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("@COVER", false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void sendFinish(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("FINISH", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /** Covers the action's page with the loading view until the action is released. */
    public void coverAction(String action) {
        sendCover(action);
    }

    /** Ends the action: its page is uncovered and a waiting caller is released. */
    public void releaseAction(String action) {
        sendUncover(action);
        countDown();
    }

    public String getResultValue() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    // Blocks a non-main calling thread until countDown() releases it.
    protected void awaitMainThread() {
        // Thread identity is checked by the name "main"; on that thread no latch is made and the
        // call returns at once.
        if (!Thread.currentThread().getName().equals("main")) {
            // Each wait makes a fresh latch, so only a countDown after this line releases it; an
            // earlier one went to the old latch or to none.
            latch = new CountDownLatch(1);
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is only printed; the caller then reads
                // whatever result is set.
                e.printStackTrace();
            }
        }
    }

    protected void countDown() {
        // With no latch yet, or one already at zero, the call does nothing, so repeated releases
        // have no effect.
        if (latch != null) {
            if (latch.getCount() > 0) {
                latch.countDown();
            }
        }
    }

    @Override
    public Object getResult() {
        // Returns the ApiResponse itself, not its payload.
        return getResponse();
    }

    public ApiResponse<T> getResponse() {
        return resultHolder;
    }

    @Override
    public void start(StatusData statusData, Handler handler, Activity activity) {

    }

    @Override
    public void stop() {
        // Stopping only releases a waiting caller; the result is left as it is.
        countDown();
    }

    @Override
    public String getName() {
        // Subclasses may ignore this, as AuthCodePresenter does.
        return config.name;
    }

    @Override
    public IntentFilter getFilter() {
        // With no actions, a receiver registered through LocalBroadcastManager with this filter
        // receives nothing.
        return new IntentFilter();
    }

    @Override
    public ConfigData getConfig() {
        return config;
    }
}
