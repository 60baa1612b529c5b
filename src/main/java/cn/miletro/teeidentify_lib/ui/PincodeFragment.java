/*
 * Collects a PIN through a custom input view and hands it to the session. The view gets this
 * fragment's handler. Message 0, sent 100 ms after view creation, shows the input, and message -1
 * carries the current text so that the i_know button is selected only at exactly 8 characters.
 * submitPin stores either the raw PIN bytes or the processor's output as the verify password and
 * signals the session handler. If the processor's transform fails, it records a failure page and
 * result and broadcasts the intent's action instead. Every path finishes the activity.
 */
package cn.miletro.teeidentify_lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;
import cn.miletro.teeidentify_lib.processor.DataProcessor;
import cn.miletro.teeidentify_lib.processor.EncryptedInput;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.base.BaseFragment;
import cn.miletro.teeidentify_lib.ui.contract.StatusListener;
import cn.miletro.teeidentify_lib.ui.page.StatusPage;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.widgets.MyEditView;

import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.PINSec;

import java.lang.ref.WeakReference;

public class PincodeFragment extends BaseFragment {


    private PincodeHandler handler;
    private TextView titleView;
    private TextView descView;
    private View cancelButton;
    MyEditView pinInput;
    View iKnowButton;
    View.OnClickListener confirmListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TitleBarHolder holder = new TitleBarHolder(inflater.getContext(), R.layout.fragment_pin_code);
        pinInput = (MyEditView) holder.findViewById(R.id.pincode);
        iKnowButton = holder.findViewById(R.id.i_know);
        titleView = (TextView) holder.findViewById(R.id.title2);
        descView = (TextView) holder.findViewById(R.id.desc);
        cancelButton = holder.findViewById(R.id.cancel);

        // Starts unselected. Message -1 selects it once exactly eight characters are present.
        iKnowButton.setSelected(false);
        return holder.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        pinInput.dismiss();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the input view the host activity. onDestroyView later dismisses the same view.
        pinInput.attachActivity(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof StatusListener) {
            StatusListener listener = ViewUtils.cast(getActivity());
            listener.onCancel();
            listener.onConfirm();
        }

        handler = new PincodeHandler(this);

        // Lets the input view post messages to this handler, where the text-length updates and the
        // show request are handled.
        pinInput.handler = handler;

        FactorsEnc factorsEnc = AppSession.getInstance().getFactors();
        // Compares only methodEnc against a freshly built open() factor set. The layout's title
        // stays when the factors are null or differ.
        if (factorsEnc != null && factorsEnc.methodEnc == new FactorsEnc.Builder().open().build().methodEnc) {
            titleView.setText(R.string.input_pincode);
        }
        handler.sendEmptyMessageDelayed(0, 100);
        confirmListener = new PincodeClickListener(this);
        pinInput.setOnConfirmListener(confirmListener);
        iKnowButton.setOnClickListener(new PincodeForwardClickListener(this));
        cancelButton.setOnClickListener(new FinishClickListener(this));
    }

    private static class PincodeHandler extends Handler {
        private WeakReference<PincodeFragment> fragmentRef;

        public PincodeHandler(PincodeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PincodeFragment fragment = fragmentRef.get();

            // Clears all pending messages once the fragment is gone or its activity is finishing,
            // so the delayed show never touches a dead view.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                this.removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case -1: {
                    int len = 0;
                    String text = ViewUtils.cast(msg.obj);
                    // Null or empty text counts as length 0. For example, 7 characters deselect
                    // the button, 8 select it, and 9 deselect it again.
                    if (!TextUtils.isEmpty(text)) {
                        len = text.length();
                    }
                    if (len == 8) {
                        fragment.iKnowButton.setSelected(true);
                    } else if (fragment.iKnowButton.isSelected()) {
                        fragment.iKnowButton.setSelected(false);
                    }
                }
                break;
                case 0:
                    fragment.pinInput.show();
                    break;

            }
        }
    }

    final void submitPin(String pin) {

        byte[] pinBytes;
        // Without a processor, the PIN's bytes in the platform default charset become the password
        // directly. The session handler, if one is set, then gets 10004 with true.
        if (AppSession.getInstance().dataProcessor == null) {
            pinBytes = pin.getBytes();
            AppSession.getInstance().getVerifyParams().pinInfo.password = pinBytes;
            AppSession.getInstance().setViewProvider(null);
            if (AppSession.getInstance().handler != null) {
                AppSession.getInstance().handler.obtainMessage(10004, true).sendToTarget();
            }
        } else {
            DataProcessor dataProcessor = ViewUtils.cast(AppSession.getInstance().dataProcessor);
            // The processor receives the PIN bytes together with the session content and its
            // length. The content must be non-null, because its length is read here.
            EncryptedInput encryptedInput = new EncryptedInput();
            encryptedInput.data = pin.getBytes();
            encryptedInput.content = AppSession.getInstance().getContent();
            encryptedInput.length = encryptedInput.content.length;
            PINSec pinSec = dataProcessor.processPin(encryptedInput);
            // Only a successful transform stores the processed content as the password. Otherwise
            // the failure page, the result message and the code "-1" are set, using the @ACTION
            // and @FAILED_MSG intent extras, and a local broadcast of that action is sent.
            if (pinSec.transform().isSuccessful()) {
                AppSession.getInstance().getVerifyParams().pinInfo.password = pinSec.content;
                AppSession.getInstance().setViewProvider(null);
                AppSession.getInstance().handler.obtainMessage(10004, true).sendToTarget();
            } else {
                String action = getActivity().getIntent().getStringExtra("@ACTION");
                String failedMsg = getActivity().getIntent().getStringExtra("@FAILED_MSG");
                AppSession.getInstance().setStatusPage(new StatusPage.Builder().useOperationFailed().setTitle("认证码获取失败").setMessage(failedMsg).build());
                AppSession.getInstance().result.msg = "认证码获取失败";
                AppSession.getInstance().result.resultCd = -1 + "";
                //执行失败回调
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(action));
            }
        }
        // Every branch ends here, so the activity closes on success and on failure alike.
        getActivity().finish();
    }
}
