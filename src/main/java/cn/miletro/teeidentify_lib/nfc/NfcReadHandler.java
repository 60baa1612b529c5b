package cn.miletro.teeidentify_lib.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.InData;

/**
 * Reads card data over NFC using the session's encoded factors. The result is delivered to
 * ReadResultCallback, which reports to the outer handler or to this presenter.
 */
public class NfcReadHandler extends ReadCardPresenter {
	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
		nfcReader.enableForeground();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// Intents without a tag are ignored silently, with no error message.
		if (tagFromIntent != null) {
			AppSession session = AppSession.getInstance();
			FactorsEnc factors = session.getFactors();
			// The InData carries the factors' length and content unchanged.
			InData in = new InData(factors.length, factors.content);
			nfcReader.readCard(tagFromIntent, in, new ReadResultCallback(this));
		}
	}

}
