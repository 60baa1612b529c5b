/*
 * Handles an NFC tag for the ID-card authentication flow. The session flow must be an
 * IdCardReadController whose input is already set. Its input is filled with the tag and device
 * details and passed to IdCardAuthService.readAuth.
 */
package cn.miletro.teeidentify_lib.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Handler;

import cn.galtatix.nfcidentify.IdCardAuthService;
import cn.galtatix.nfcidentify.bean.InputAuthIDCard;
import cn.galtatix.nfcidentify.bean.OutputAuthIDCard;
import cn.miletro.teeidentify_lib.ui.flow.IdCardReadController;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.DeviceInfo;
import cn.miletro.teeidentify_lib.util.ViewUtils;

public class NfcAuthHandler extends ReadCardPresenter {

	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
		nfcReader.enableForeground();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A missing tag, a non-zero result code and any exception all send -1 with an empty string
		// to the presenter's handler.
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tagFromIntent != null) {
			try {
				// A ClassCastException or a null controller.input is caught below and reported as
				// -1.
				IdCardReadController controller = ViewUtils.cast(AppSession.getInstance().flow);
				InputAuthIDCard input = controller.input;
				input.tag = tagFromIntent;
				input.deviceID = DeviceInfo.getSerial();
				input.packageName = activity.getPackageName();
				input.phoneBrand = Build.BRAND;
				input.phoneMode = Build.MODEL;
				OutputAuthIDCard output = new IdCardAuthService(activity).readAuth(input);
				// Code 0 means success. The input is cleared, the output is kept on the
				// controller, 3 asks to remove the card, and the outer handler gets what 10001
				// with the output before the activity finishes.
				if (output.code == 0) {
					controller.input = null;
					controller.output = output;
					getHandler().obtainMessage(3).sendToTarget();
					//回调外部处理结果
					Handler uiHandler = AppSession.getInstance().handler;
					if (uiHandler != null) {
						uiHandler.obtainMessage(10001, output).sendToTarget();
					}
					activity.finish();
				} else {
					getHandler().obtainMessage(-1, "").sendToTarget();
				}
			} catch (Exception e) {
				getHandler().obtainMessage(-1, "").sendToTarget();
				e.printStackTrace();
			}
		} else {
			getHandler().obtainMessage(-1, "").sendToTarget();
		}

	}
}
