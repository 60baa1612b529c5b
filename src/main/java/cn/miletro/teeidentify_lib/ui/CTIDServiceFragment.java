/*
 * Builds a service screen from a title-bar holder, wires click handlers onto two text buttons, two
 * action buttons and a read checkbox, and sets up a subject whose items are throttled and then
 * mapped by a function bound to this fragment. Every listener and the mapping function receive
 * this fragment, so they reach its fields directly. A nested camera-permission callback runs
 * pendingAction on each granted result. The subject's subscription lives in a composite that
 * onViewCreated creates and onDestroyView disposes.
 */
package cn.miletro.teeidentify_lib.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;
import cn.miletro.network.BaseRequest;
import cn.miletro.teeidentify_lib.permission.FragmentPermissionHost;
import cn.miletro.teeidentify_lib.permission.PermissionChecker;
import cn.miletro.teeidentify_lib.util.ToastUtils;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.base.BaseFragment;
import cn.miletro.teeidentify_lib.ui.contract.StatusListener;

import com.miletro.teeidentify_lib.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class CTIDServiceFragment extends BaseFragment {
    private TextView firstButton;
    private TextView secondButton;

    /**
     * Built at field initialisation with a callback bound to this fragment. Permission results
     * reach it only through onRequestPermissionsResult below.
     */
    PermissionChecker permissionRequester = new PermissionChecker(new CameraPermissionCallback(this));
    private AppCompatCheckBox readCheckBox;
    CompositeDisposable disposables;
    /**
     * Run by the camera callback for each granted result. Nothing runs while it is null.
     */
    Runnable pendingAction;
    TextView downloadButton;
    TextView openButton;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the superclass call. The nested callback below ignores any request code
        // other than 100.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up through the holder, so these fields stay null until onCreateView
        // has run.
        TitleBarHolder holder = new TitleBarHolder(inflater.getContext(), R.layout.fragment_ctid_service);

        openButton = (TextView) holder.findViewById(R.id.open);
        downloadButton = (TextView) holder.findViewById(R.id.download);

        firstButton = (TextView) holder.findViewById(R.id.btn1);
        secondButton = (TextView) holder.findViewById(R.id.btn2);

        readCheckBox = (AppCompatCheckBox) holder.findViewById(R.id.iReadBox);
        return holder.getView();
    }

    Subject<ThrottledAction> clickSubject;

    /**
     * Pairs an action with a flag telling whether it needs the camera. The stored action is
     * whatever ViewUtils.wrap returns, not the Runnable passed in. The one-argument form sets the
     * flag to false.
     */
    static class ThrottledAction {
        boolean needsCamera;
        Runnable action;

        ThrottledAction(boolean needsCamera, Runnable action) {
            this.needsCamera = needsCamera;
            this.action = ViewUtils.wrap(action);
        }

        ThrottledAction(Runnable action) {
            this(false, action);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a host that implements StatusListener is told, and it receives onCancel, onConfirm
        // and then the message "CTID", in that order.
        if (getActivity() instanceof StatusListener) {
            StatusListener listener = ViewUtils.cast(getActivity());
            listener.onCancel();
            listener.onConfirm();
            listener.showMessage("CTID");
        }

        // This is a static flag, so setting it here affects BaseRequest across the whole process,
        // not just this screen.
        BaseRequest.useSharedClient = true;

        // A fresh subject is made on each view creation. A PublishSubject emits only items pushed
        // after subscription and replays nothing earlier.
        clickSubject = PublishSubject.create();

        // ignore repeated clicks within 500 ms
        Disposable disposable = clickSubject.throttleFirst(500, TimeUnit.MILLISECONDS)
                .flatMap(new CommandApplyFunction(this))
                .subscribe();

        // The subscription is kept here so onDestroyView can dispose it. onDestroyView reads this
        // composite, so it relies on onViewCreated having run first.
        disposables = new CompositeDisposable();
        disposables.add(disposable);


        openButton.setOnClickListener(new OpenClickListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));

        firstButton.setOnClickListener(new ServiceStartClickListener(this));
        secondButton.setOnClickListener(new ServiceEmptyClickListener(this));
        readCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing ends the throttled subscription, so anything pushed into clickSubject
        // afterwards is no longer mapped.
        disposables.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static class CameraPermissionCallback extends FragmentPermissionHost<CTIDServiceFragment> {

        CameraPermissionCallback(CTIDServiceFragment fragment) {
            super(fragment);
        }

        @Override
        public void onPermissionsGranted() {
            if (fragment.pendingAction != null)
                fragment.pendingAction.run();
        }

        @Override
        public String[] getPermissions() {
            return new String[]{Manifest.permission.CAMERA};
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results carrying any other request code are ignored.
            if (requestCode != getRequestCode()) return;

            // Each result entry is handled on its own. With the single CAMERA permission there is
            // normally one entry, so pendingAction runs once on grant. A denial shows a toast
            // asking for camera access instead.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    onPermissionsGranted();
                } else {
                    ToastUtils.showToast(fragment.getContext(), "需要摄像头使用权限！");
                }
            }
        }

        @Override
        public int getRequestCode() {
            return 100;
        }
    }
}
