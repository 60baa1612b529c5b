/*
 * Serves as the base for identify flows whose result is a ResultData rather than an ApiResponse.
 * It shares BasePresenter's block-and-release pattern, but uses one latch made at construction and
 * never replaced. showCover, hideCover and sendFinish broadcast @COVER and FINISH extras on a
 * given action. canTransform probes a CtidApi and is marked for worker threads.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;

import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.ui.flow.model.ConfigData;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;
import cn.miletro.teeidentify_lib.ui.contract.IdentifyFlow;

import com.miletro.teeidentify_lib.beans.CTIDEnc;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.util.concurrent.CountDownLatch;

public abstract class ResultBasePresenter implements IdentifyFlow {

    protected Activity activity;
    protected ResultData result;
    protected ConfigData config;
    /**
     * Example: countDown() at count 1 drops it to 0; any awaitMainThread after that, on any
     * thread, returns at once, and further countDown() calls are skipped by the count check.
     */
    protected CountDownLatch latch = new CountDownLatch(1);

    public ResultBasePresenter(Activity activity) {
        this.activity = ViewUtils.checkActivity(activity);
        config = new ConfigData();
        result = new ResultData();
    }

    @WorkerThread
    public static boolean canTransform(CtidApi api) {
        // Probes getCtidInfo with a one-byte content array under ctidInfo factors.
        CTIDEnc enc = api.getCtidInfo(new FactorsEnc.Builder().setContent(new byte[1]).ctidInfo().build());
        // True only when a response came back, its transform() reports success and its content is
        // non-null; content is read after transform() has run.
        return enc != null && enc.transform().isSuccessful() && enc.content != null;
    }


    public void showCover(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("@COVER", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public void hideCover(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("@COVER", false);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    // Blocks a non-main calling thread until countDown() releases it; a release that came first
    // is kept, so the wait then returns at once.
    protected void awaitMainThread() {
        if (!Thread.currentThread().getName().equals("main")) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is only printed.
                e.printStackTrace();
            }
        }
    }

    public void sendFinish(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("FINISH", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    protected void countDown() {
        // The latch is set at construction, so this check matters only if a subclass clears it.
        if (latch != null) {
            if (latch.getCount() > 0) {
                latch.countDown();
            }
        }
    }

    @Override
    public Object getResult() {
        // getResult, getResultObject and getFlowResult all return the same ResultData held in
        // result.
        return getFlowResult();
    }

    @Override
    public void start(StatusData statusData, Handler handler, Activity activity) {

    }

    @Override
    public void stop() {
        // Because the latch is never renewed, stopping also makes every later wait return at once.
        countDown();
    }

    @Override
    public String getName() {
        // The name comes from config unless a subclass overrides this.
        return config.name;
    }

    @Override
    public IntentFilter getFilter() {
        // With no actions, this filter lets no local broadcast through.
        return new IntentFilter();
    }

    @Override
    public ConfigData getConfig() {
        return config;
    }


    public Object getResultObject() {
        return getFlowResult();
    }

    public ResultData getResultData() {
        return result;
    }

    public String getResultValue() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public ResultData getFlowResult() {
        return result;
    }
}
