/*
 * Runs the PIN step of an identify flow. The constructor installs this presenter, its handler, and
 * a default navigator, data processor and certificate provider into the shared AppSession.
 * startAuth posts message 0, so the handler opens the PIN screen on the main looper, then blocks a
 * non-main caller on the base latch. Messages 10004 or 20001 on the handler, or a broadcast on the
 * flow's own action, count the latch down. A successful 10004 first sets the result code to
 * "0000".
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cn.miletro.teeidentify_lib.core.navigation.DefaultNavigator;
import cn.miletro.teeidentify_lib.certificate.EcCertificateChainProvider;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.processor.DefaultDataProcessor;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.beans.FactorsEnc;

import java.lang.ref.WeakReference;

public class AuthCodePresenter extends BasePresenter<byte[]> {

    /**
     * The constructor also stores this handler in AppSession, so other screens post their results
     * to it.
     */
    private AuthCodeHandler handler;

    public AuthCodePresenter(Activity activity) {
        super(activity);
        handler = new AuthCodeHandler(this);
        AppSession.getInstance().setPresenter(this);
        AppSession.getInstance().navigator = new DefaultNavigator();
        AppSession.getInstance().dataProcessor = new DefaultDataProcessor(this.activity);
        AppSession.getInstance().certificateSource = new EcCertificateChainProvider(this.activity);
        AppSession.getInstance().handler = handler;
        config.checked = true;
    }

    public void startAuth() {
        // The PIN screen opens on the main thread; a worker caller then blocks until message 10004
        // or 20001 arrives.
        // A PIN page that fails broadcasts this flow's action, which releases the caller too.
        BroadcastReceiver failure = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                countDown();
            }
        };
        // Registered under the same action string that getFilter returns and that message 0 passes
        // to showPincode.
        LocalBroadcastManager.getInstance(activity).registerReceiver(failure, getFilter());
        handler.obtainMessage(0).sendToTarget();
        awaitMainThread();
        // On the main thread awaitMainThread returns at once, so there the receiver is removed
        // right after the screen is requested.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(failure);
    }

    @Override
    public FactorsEnc getFactors() {
        return new FactorsEnc.Builder().verify().build();
    }

    @Override
    public IntentFilter getFilter() {
        return new IntentFilter("@AuthCodeImpl");
    }

    @Override
    public String getName() {
        // Returns an empty name instead of config.name from BasePresenter.
        return "";
    }

    private static class AuthCodeHandler extends Handler {
        private WeakReference<AuthCodePresenter> presenterRef;

        AuthCodeHandler(AuthCodePresenter presenter) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // posts.
            super(Looper.getMainLooper());
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthCodePresenter presenter = presenterRef.get();
            // Once the presenter is gone, every pending message and callback is removed and this
            // message is ignored.
            if (presenter == null) {
                this.removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case 0:
                    // Passes this flow's broadcast action and a failure message string along with
                    // the activity.
                    AppSession.getInstance().navigator.showPincode(presenter.activity, "@AuthCodeImpl", "认证码设置失败");
                    break;
                case 10004:
                    // Only a Boolean payload is read: true sets the code to "0000", while false or
                    // any other payload leaves the code unchanged.
                    if (msg.obj instanceof Boolean) {
                        boolean success = (boolean) ViewUtils.unwrap(msg.obj);
                        if (success) {
                            presenter.resultHolder.code = "0000";
                        }
                    }
                    // falls through: both codes release the waiting thread
                case 20001:
                    // Message 20001, which the PIN page's finish click sends, releases the caller
                    // without touching the result code; other message ids do nothing.
                    presenter.countDown();
                    break;
            }
        }
    }
}
