/*
 * Runs phone-number and SMS-code entry. Watchers, listeners and the permission callback all act on
 * this fragment, while PhoneVerifyHandler holds the screen's state and reacts to message codes.
 * That state is the number the code was requested for, the resend countdown and whether permission
 * was granted. Message -1 posts a verification runnable and starts a one-second countdown. Message
 * 1 checks the entered values and posts a code check behind the loading bar. Message -4 reports a
 * failed check, and message -5 saves the number, notifies the session handler and finishes the
 * activity.
 */
package cn.miletro.teeidentify_lib.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;
import cn.galtatix.support.RequestDispatcher;
import cn.miletro.sms.client.SmsCodeSender;
import cn.miletro.teeidentify_lib.permission.FragmentPermissionHost;
import cn.miletro.teeidentify_lib.permission.PermissionChecker;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ToastUtils;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.base.BaseFragment;
import cn.miletro.teeidentify_lib.ui.contract.StatusListener;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.widgets.ToastHelper;

import com.miletro.teeidentify_lib.R;

import java.lang.ref.WeakReference;

public class InputPhoneFragment extends BaseFragment {
  private ToastHelper tipView;
  PhoneVerifyHandler verifyHandler;
  /**
   * Field-initialised with a callback bound to this fragment. That callback posts to
   * verifyHandler, so no permission request may run before onViewCreated creates the handler.
   */
  PermissionChecker permissionRequester = new PermissionChecker(new PhonePermissionCallback(this));
  SmsCodeSender smsSender;
  TextView getSmsCodeButton;
  TextView iKnowButton;
  EditText phoneInput;
  EditText smsCodeInput;
  private ContentLoadingProgressBar loadingBar;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    TitleBarHolder holder = new TitleBarHolder(inflater.getContext(), R.layout.fragment_input_phone_number);
    phoneInput = (EditText) holder.findViewById(R.id.tel);
    iKnowButton = (TextView) holder.findViewById(R.id.i_know);
    getSmsCodeButton = (TextView) holder.findViewById(R.id.getSmsCode);
    smsCodeInput = (EditText) holder.findViewById(R.id.smsCode);
    loadingBar = (ContentLoadingProgressBar) holder.findViewById(R.id.loadingKit);
    return holder.getView();

  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Created per view, so the sender follows whatever card info the session holds at that moment.
    smsSender = new SmsCodeSender(getContext(), AppSession.getInstance().cardInfo);
    // Created before requestPermissionsIfNeeded below, because the permission callback sends its
    // messages to this handler.
    verifyHandler = new PhoneVerifyHandler(this);

    if (getActivity() instanceof StatusListener) {
      StatusListener listener = ViewUtils.cast(getActivity());
      listener.onCancel();
      listener.onConfirm();
    }

    // This popup shows every error and status message the handler produces.
    tipView = ToastUtils.createPopupDialog(getContext(), 70.0F);

    iKnowButton.setSelected(false);
    iKnowButton.setOnClickListener(new PhoneConfirmClickListener(this));
    attachSubmitListener(smsCodeInput);
    phoneInput.addTextChangedListener(new PhoneInputWatcher(this));
    smsCodeInput.addTextChangedListener(new SmsCodeWatcher(this));
    permissionRequester.requestPermissionsIfNeeded();
    // Starts unselected. The countdown selects it again once the count runs out.
    getSmsCodeButton.setSelected(false);
    getSmsCodeButton.setOnClickListener(new GetSmsCodeClickListener(this));

    // Refills the number and code cached in the session when this screen is shown again. Each
    // value is restored only when it is non-empty.
    if (AppSession.getInstance().cachedInput != null) {
      if (!TextUtils.isEmpty(AppSession.getInstance().cachedInput.phone)) {
        phoneInput.setText(AppSession.getInstance().cachedInput.phone);
      }
      if (!TextUtils.isEmpty(AppSession.getInstance().cachedInput.smsCode)) {
        smsCodeInput.setText(AppSession.getInstance().cachedInput.smsCode);
        getSmsCodeButton.setSelected(false);
      }
    }
  }

  @Override
  public void onShow() {
    super.onShow();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private void attachSubmitListener(EditText input) {
    input.setOnEditorActionListener(new PhoneEditorActionListener(this));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void submitPhone() {
    // The number is copied into the handler at request time. Message 1 compares the typed number
    // against this copy, so editing the field after requesting a code is rejected.
    verifyHandler.phoneNumber = phoneInput.getText().toString();
    RequestDispatcher.getInstance().post(new PhoneVerifyRunnable(this));
  }

  private void verifySmsCode(String smsCode) {
    // The visible loading bar serves as a busy flag, so a second submit while one is pending is
    // dropped. Message -4 hides the bar again so another attempt can go through.
    if (loadingBar.getVisibility() == View.VISIBLE) return;
    loadingBar.setVisibility(View.VISIBLE);
    RequestDispatcher.getInstance().post(new CodeSubmitRunnable(this, smsCode));
  }

  /**
   * Supplies empty bodies for two of TextWatcher's methods, so subclasses only need
   * afterTextChanged.
   */
  abstract static class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  static class PhoneVerifyHandler extends Handler {
    /**
     * Held weakly so delayed countdown messages do not keep a destroyed fragment alive. Once the
     * fragment is gone or its activity is finishing, every queued message is removed, which also
     * stops the countdown.
     */
    private WeakReference<InputPhoneFragment> fragmentRef;

    String session;

    PhoneVerifyHandler(InputPhoneFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    String phoneNumber;
    /**
     * The resend countdown in seconds, 180. It is reset to this value whenever it runs out.
     */
    int countdownSeconds = 60 * 3;
    /**
     * Set by message 0. While it is false, message 1 sends message 2, which closes the screen.
     */
    boolean permissionGranted = false;

    @Override
    public void handleMessage(Message msg) {
      InputPhoneFragment fragment = fragmentRef.get();
      if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
        this.removeCallbacksAndMessages(null);
        return;
      }

      switch (msg.what) {
        // On success, persists the number and sends 10003 to the session handler when one is set,
        // then closes the activity.
        case -5: {
          DebugLog.info("ctcdev", "phoneNbr: " + phoneNumber);
          AppSession.getInstance().savePhoneNumber(fragment.getContext(), phoneNumber);
          Handler handler = AppSession.getInstance().handler;
          if (handler != null) {
            handler.obtainMessage(10003).sendToTarget();
          }
          fragment.getActivity().finish();
          break;
        }
        case -4: {
          // On a failed check, hides the bar so verifySmsCode accepts another try, and shows
          // msg.obj as text.
          fragment.loadingBar.setVisibility(View.GONE);
          fragment.tipView.showMessage("" + msg.obj);
        }
        break;
        case -3: {
          // Forces the countdown to end. Pending ticks are removed first so only one tick chain
          // runs. The immediate tick then drops the counter from 0 below 1, resets it to 180 and
          // selects the button.
          countdownSeconds = 0;
          fragment.tipView.showMessage("" + msg.obj);
          this.removeMessages(-2);
          this.obtainMessage(-2).sendToTarget();
        }
        break;
        case -2: {// countdown tick until the code can be requested again
          countdownSeconds--;
          // Example: starting at 180, the tick scheduled by -1 shows 179, and each tick
          // reschedules itself one second later. When the decrement reaches 0, about three minutes
          // on, the counter resets and the button is selected again.
          if (countdownSeconds < 1) {
            countdownSeconds = 60 * 3;
            fragment.getSmsCodeButton.setSelected(true);
            fragment.getSmsCodeButton.setText(R.string.module_identify_get_smscode);
          } else {
            final String smsLabel = fragment.getString(R.string.module_identify_get_smscode_after);
            String countdownText = String.format(smsLabel, "" + countdownSeconds);
            fragment.getSmsCodeButton.setText(countdownText);
            this.sendEmptyMessageDelayed(-2, 1000);
            fragment.getSmsCodeButton.setSelected(false);
          }
        }
        break;

        case -1: {
          fragment.getSmsCodeButton.setSelected(false);
          // Shows the full count, submits the number, then schedules the first tick one second
          // later.
          fragment.getSmsCodeButton.setText(String.format(fragment.getString(R.string.module_identify_get_smscode_after), "" + countdownSeconds));
          fragment.submitPhone();
          this.sendEmptyMessageDelayed(-2, 1000);
          break;
        }

        case 0:
          permissionGranted = true;
          // Permission was granted. The keyboard goes to the phone field unless it holds exactly
          // 11 characters; otherwise it goes to the code field if that field is empty.
          if (fragment.phoneInput.getText().length() != 11) {
            ViewUtils.showKeyboard(fragment.phoneInput);
          } else if (fragment.smsCodeInput.getText().length() == 0) {
            ViewUtils.showKeyboard(fragment.smsCodeInput);
          }
          break;
        // Checks, in order, that a code was requested, that the typed number equals the stored one
        // and that a code was entered. The first failing check shows its message and stops.
        case 1: {
          if (TextUtils.isEmpty(phoneNumber)) {
            fragment.tipView.showMessage("请获取验证码");
            break;
          }
          String phoneNum = fragment.phoneInput.getText().toString();
          if (!phoneNumber.equals(phoneNum)) {
            fragment.tipView.showMessage("请输入收到短信码的手机号");
            break;
          }
          Editable smsCode = fragment.smsCodeInput.getText();
          if (TextUtils.isEmpty(smsCode)) {
            fragment.tipView.showMessage("请输入正确的短信码");
            break;
          }
          ViewUtils.hideKeyboard(fragment.phoneInput);
          ViewUtils.hideKeyboard(fragment.smsCodeInput);

          if (permissionGranted) {
            fragment.verifySmsCode(smsCode + "");
          } else {
            this.obtainMessage(2).sendToTarget();
          }
        }
        break;
        // No permission, so a message is shown and the activity closes.
        case 2:
          fragment.tipView.showMessage("没有手机的相关权限");
          fragment.getActivity().finish();
          break;
      }
    }
  }

  private static class PhonePermissionCallback extends FragmentPermissionHost<InputPhoneFragment> {


    PhonePermissionCallback(InputPhoneFragment fragment) {
      super(fragment);
    }

    @Override
    public void onPermissionsGranted() {
      fragment.verifyHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      if (getRequestCode() != requestCode) return;
      boolean granted = false;
      // One granted entry is enough: message 0 is sent once and the loop stops. If none are
      // granted, including when the array is empty, message 2 closes the screen.
      for (int grantResult : grantResults) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
          fragment.verifyHandler.obtainMessage(0).sendToTarget();
          granted = true;
          break;
        }
      }
      if (!granted) {
        fragment.verifyHandler.obtainMessage(2).sendToTarget();
      }
    }

    @Override
    public String[] getPermissions() {
      return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public int getRequestCode() {
      return 10;
    }
  }

}
