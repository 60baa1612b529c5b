package cn.miletro.teeidentify_lib.nfc;

import android.content.Intent;

/**
 * A Runnable that runs ReadIdCardPresenter.handleNfcInfo for one NFC intent.
 */
class ParseNfcIntentTask implements Runnable {

	final ReadIdCardPresenter presenter;
	final Intent intent;
	ParseNfcIntentTask(ReadIdCardPresenter presenter, Intent intent) {
		super();
		this.presenter = presenter;
		this.intent = intent;
	}

	@Override
	public void run() {
		this.presenter.handleNfcInfo(intent);
	}
}
