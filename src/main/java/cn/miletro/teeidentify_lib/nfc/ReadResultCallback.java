/*
 * Reports an NFC read result from NfcReadHandler. Success notifies the outer handler and closes
 * the activity, and failure shows an error through the presenter's handler.
 */
package cn.miletro.teeidentify_lib.nfc;

import android.os.Handler;

import cn.miletro.teeidentify_lib.ResultCallback;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.beans.base.RData;

class ReadResultCallback implements ResultCallback {

	final NfcReadHandler owner;
	ReadResultCallback(NfcReadHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onResult(RData outData) {
		if (outData != null) {
			if (outData.isSuccessful()) {
				//回调外部处理结果
				Handler uiHandler = AppSession.getInstance().handler;
				if (uiHandler != null) {
					// Unlike NfcAuthHandler, the what 10001 message carries no obj.
					uiHandler.obtainMessage(10001).sendToTarget();
				}
				owner.activity.finish();
			} else {
				// The hint joins resultCd and msg with no separator; resultCd "7" and msg "fail"
				// give "7fail".
				owner.getHandler().obtainMessage(-1, outData.resultCd + "" + outData.msg).sendToTarget();
			}
		} else {
			owner.getHandler().obtainMessage(-1, "").sendToTarget();
		}
	}
}
