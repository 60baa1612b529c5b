/*
 * Drives a title bar as a StatusListener: the constructor inflates the title bar layout, finds the
 * left icon and title text, and keeps the flow's ConfigData when a session flow exists. onConfirm
 * puts the title bar into the container, wires the back listener, then applies the configured name
 * and icon visibility. showMessage overwrites the title text, and onCancel sets a white status bar
 * with light status styling. If no flow exists at construction, config stays null and bindTitle
 * and updateLeftIcon do nothing.
 */
package cn.galtatix;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miletro.teeidentify_lib.ui.contract.StatusListener;
import cn.miletro.teeidentify_lib.ui.flow.model.ConfigData;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.LightStatusBarHelper;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.miletro.teeidentify_lib.R;

public class TitleBarPresenter implements StatusListener {
    /**
     * Package-private so BackClickListener can finish this activity.
     */
    Activity activity;

    private TitleBarHolder titleBar;

    private TextView titleText;

    private ImageView leftIcon;

    private ViewGroup container;

    private ConfigData config;

    public TitleBarPresenter(Activity activity, ViewGroup parent) {
        this.activity = ViewUtils.checkNotNull(activity);
        container = ViewUtils.checkNotNull(parent);
        titleBar = new TitleBarHolder(activity, R.layout.layout_titlebar);
        leftIcon = titleBar.findViewById(R.id.left_icon);
        titleText = titleBar.findViewById(R.id.title);

        if (AppSession.getInstance().flow != null) {
            config = AppSession.getInstance().flow.getConfig();
        }
    }

    @Override
    public void onConfirm() {
        if (null != container) {
            // removeAllViews also detaches the title bar left from an earlier call, since addView
            // throws for a view that already has a parent.
            container.removeAllViews();
            container.addView(titleBar.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            leftIcon.setOnClickListener(new BackClickListener(this));
        }

        bindTitle();
        updateLeftIcon();
    }

    public void bindTitle() {
        if (config != null && !TextUtils.isEmpty(config.name)) {
            titleText.setText(config.name);
        }
    }

    @Override
    public void showMessage(CharSequence msg) {
        titleText.setText(msg);
    }

    @Override
    public void onCancel() {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        //设置状态栏字体颜色
        LightStatusBarHelper.getInstance().setLightStatusBar(window, true);
    }

    public void updateLeftIcon() {
        if (config != null) {
            // INVISIBLE keeps the icon's layout space when config.checked is false.
            leftIcon.setVisibility(config.checked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
