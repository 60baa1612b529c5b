/*
 * Shows short system toasts and builds a red, centered ToastHelper popup.
 */
package cn.miletro.teeidentify_lib.util;

import android.content.Context;
import android.widget.Toast;

import cn.miletro.teeidentify_lib.ui.widgets.ToastHelper;

public class ToastUtils {
    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static ToastHelper createPopupDialog(Context context, float marginBottomDp) {
        // The red background, centered gravity and short duration are fixed. The pixel value of
        // marginBottomDp, negated, becomes the vertical offset.
        return new ToastHelper.ToastBuilder()
                .setRedBackground()
                .setCenterGravity()
                .setOffsetY(-ViewUtils.dp2px(context, marginBottomDp))
                .setDuration(Toast.LENGTH_SHORT)
                .build(context);
    }
}
