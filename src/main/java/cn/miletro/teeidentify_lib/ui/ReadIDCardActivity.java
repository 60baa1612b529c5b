package cn.miletro.teeidentify_lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtatix.TitleBarPresenter;
import cn.miletro.teeidentify_lib.nfc.ActivityDelegate;
import cn.miletro.teeidentify_lib.ui.base.BaseFragmentActivity;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.widgets.ToastHelper;

import com.miletro.teeidentify_lib.R;

/**
 * The page that asks for the ID card. The flow's card reader (the session's readListener) gets
 * the page's lifecycle and its NFC intents.
 */
public class ReadIDCardActivity extends BaseFragmentActivity {
    /**
     * This is public and has no assignment in this class, so getLoadingView returns whatever
     * another class stores here.
     */
    public ToastHelper loadingView;
    View titleBarContainer;
    private TextView hintView;
    private ActivityDelegate delegate;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_idcard);
        titleBarContainer = findViewById(R.id.title_container);
        hintView = (TextView) findViewById(R.id.hint);
        new TitleBarPresenter(this, (ViewGroup) titleBarContainer).onConfirm();
        titleBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ReadIdCardLayoutListener(this, titleBarContainer));
        // The reader is read from the session once, here; a readListener set in the session later
        // never reaches this page.
        delegate = AppSession.getInstance().readListener;
        if (delegate != null) {
            delegate.attach(this);
            delegate.onCreate();
        }
    }

    public ToastHelper getLoadingView() {
        return loadingView;
    }

    public void showHint(String hint) {
        // A null hint clears the line rather than showing "null".
        hintView.setText(hint == null ? "" : hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The reader is stopped before the activity pauses, the reverse of onResume, which starts
        // it after.
        if (delegate != null) {
            delegate.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // NFC tag intents arrive here when the page is already running, and go on to the reader.
        super.onNewIntent(intent);
        if (delegate != null) {
            delegate.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        super.onDestroy();
    }
}
