package cn.miletro.teeidentify_lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.miletro.teeidentify_lib.ui.base.BaseFragment;
import cn.miletro.teeidentify_lib.ui.contract.IdentifyFlow;
import cn.miletro.teeidentify_lib.ui.contract.StatusListener;
import cn.miletro.teeidentify_lib.ui.contract.ViewProvider;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.R;

/**
 * Shows the page that the flow put in the session, or, while there is none, a loading view with
 * the flow's message. The flow's broadcasts update it: "@COVER" shows or hides the loading view,
 * "hideLoadingView" hides it, "FINISH" closes the page.
 */
public class StatusFragment extends BaseFragment implements Runnable {
    private FrameLayout root;
    private View pageView;
    private LoadingView loadingView;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("FINISH", false)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }
            run();
            if (intent.hasExtra("@COVER")) {
                showLoading(intent.getBooleanExtra("@COVER", false));
            }
            if (intent.getBooleanExtra("hideLoadingView", false)) {
                showLoading(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        loadingView = new LoadingView(inflater.getContext());
        // The loading view is added first, and pages are inserted at index 0, so the loading view
        // always stays above the page.
        root.addView(loadingView.getRootView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof StatusListener) {
            ((StatusListener) getActivity()).onConfirm();
        }
        // From here on, the session's showPage posts run() to the main thread.
        AppSession.getInstance().setPageListener(this);
        IdentifyFlow flow = AppSession.getInstance().flow;
        if (flow != null) {
            // With no flow the receiver is not registered, so no broadcasts reach this page.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, flow.getFilter());
        }
        run();
    }

    /** Shows the session's current page. */
    @Override
    public void run() {
        // root is null after onDestroyView, so a run() posted earlier does nothing once the view
        // is gone.
        if (root == null || getActivity() == null) {
            return;
        }
        // Each run replaces the previous page view rather than stacking another one.
        if (pageView != null) {
            root.removeView(pageView);
            pageView = null;
        }
        ViewProvider page = AppSession.getInstance().getViewProvider();
        if (page != null) {
            pageView = page.createView(getActivity());
            root.addView(pageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        IdentifyFlow flow = AppSession.getInstance().flow;
        loadingView.setText(flow == null ? "" : flow.getName());
        // The loading view shows exactly when there is no page.
        showLoading(page == null);
    }

    private void showLoading(boolean show) {
        loadingView.getRootView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // The session stops posting to this fragment once its view is gone.
        AppSession.getInstance().setPageListener(null);
        root = null;
        super.onDestroyView();
    }

    /** A progress spinner with a line of text. */
    public static class LoadingView {
        private final View rootView;
        public final TextView descText;

        public LoadingView(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
            descText = (TextView) rootView.findViewById(R.id.loading_text);
        }

        public View getRootView() {
            return rootView;
        }

        public void setText(String text) {
            descText.setText(text);
        }
    }
}
