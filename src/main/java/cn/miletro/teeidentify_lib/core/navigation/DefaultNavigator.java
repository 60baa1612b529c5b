/*
 * Implements both navigator interfaces by turning each request into a screen launch. The ID-card
 * reader and liveness screens start as single-top activities, while the pincode and status pages
 * are fragments opened through ShowActivity.
 */
package cn.miletro.teeidentify_lib.core.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.ui.PincodeFragment;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.StatusFragment;
import cn.miletro.teeidentify_lib.ui.shangtang_liveness.SilentLivenessActivity;

public class DefaultNavigator implements StatusNavigator, PageNavigator {

    @Override
    public void startReadIdCard(Context context) {
        // Passing null makes the shared path skip putExtras.
        startReadIdCardWithExtras(context, null);
    }

    @Override
    public void startReadIdCardWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, ReadIDCardActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        // setFlags replaces flags rather than adding them, so single-top is the only flag set. The
        // context should therefore be an Activity, because starting an activity from any other
        // context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void startLiveness(Context context) {
        Intent intent = new Intent(context, SilentLivenessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void showPincode(Context context, String action, String failedMsg) {
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(action))
            extras.putString("@ACTION", action);
        if (!TextUtils.isEmpty(failedMsg))
            extras.putString("@FAILED_MSG", failedMsg);
        // Empty or null strings are skipped. If both are empty, the bundle stays empty and the
        // no-argument startFragment call is used instead.
        if (extras.size() > 0)
            ShowActivity.startFragmentWithBundle(context, PincodeFragment.class, extras);
        else
            ShowActivity.startFragment(context, PincodeFragment.class);
    }

    @Override
    public void showStatus(Context context, String code) {
        ShowActivity.startFragment(context, StatusFragment.class);
    }
}
