package cn.miletro.teeidentify_lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.galtatix.TitleBarPresenter;
import cn.miletro.teeidentify_lib.ui.base.BaseFragmentActivity;
import cn.miletro.teeidentify_lib.ui.contract.StatusListener;
import cn.miletro.teeidentify_lib.ui.fragment.FragmentNavigator;

import com.miletro.teeidentify_lib.R;

/**
 * Hosts one of the library's fragments under the title bar; the fragment's class and its
 * arguments come in the intent's extras.
 */
public class ShowActivity extends BaseFragmentActivity implements StatusListener {
    /**
     * This extra carries the fragment's class name; onCreate hands all extras, this key included,
     * to the navigator.
     */
    private static final String FRAGMENT = "@FRAGMENT";

    private TitleBarPresenter titleBar;
    private FragmentNavigator navigator;

    public static void startFragment(Context context, Class<? extends Fragment> fragment) {
        startFragmentWithBundle(context, fragment, null);
    }

    public static void startFragmentWithBundle(Context context, Class<? extends Fragment> fragment, Bundle extras) {
        Intent intent = new Intent(context, ShowActivity.class).putExtra(FRAGMENT, fragment.getName());
        if (extras != null) {
            // putExtras runs after the class name is put, so a caller's bundle holding "@FRAGMENT"
            // replaces the class to show.
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This variant passes no extras, so the fragment gets only the class-name key.
     */
    public static void startFragmentWithFlags(Activity activity, Class<? extends Fragment> fragment, int flags) {
        activity.startActivity(new Intent(activity, ShowActivity.class)
                .putExtra(FRAGMENT, fragment.getName()).addFlags(flags));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        titleBar = new TitleBarPresenter(this, (ViewGroup) findViewById(R.id.title_container));
        navigator = new FragmentNavigator(R.id.fragment_container, getSupportFragmentManager()) {
        };
        navigator.show(getIntent().getStringExtra(FRAGMENT), null, getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the front, not only the first.
        navigator.notifyVisibleFragment();
    }

    /**
     * The StatusListener calls from the fragments go straight to the title bar.
     */
    @Override
    public void onConfirm() {
        titleBar.onConfirm();
    }

    @Override
    public void showMessage(CharSequence message) {
        titleBar.showMessage(message);
    }

    @Override
    public void onCancel() {
        titleBar.onCancel();
    }
}
