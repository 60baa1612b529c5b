package cn.miletro.teeidentify_lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Null checks, casts, sizes, the soft keyboard and dialog sizes, shared by the library's views and
 * flows. wrap and unwrap hand an object on as it is.
 */
public class ViewUtils {

    /**
     * It throws a NullPointerException with no message; otherwise the same reference is returned.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T requireNonNull(T value) {
        return checkNotNull(value);
    }

    public static Activity checkActivity(Activity activity) {
        return checkNotNull(activity);
    }

    public static Activity resolveActivity(Activity activity) {
        return activity;
    }

    public static Activity getActivity(Context context) {
        // This unwraps ContextWrappers until it finds an Activity; an application context, or a
        // chain that never reaches one, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        // The cast is unchecked, so a wrong type surfaces as a ClassCastException where the caller
        // uses the result.
        return (T) value;
    }

    public static <T> T unwrap(Object value) {
        return cast(value);
    }

    public static <T> T resolve(T value) {
        return value;
    }

    /**
     * wrap, unwrap and resolve return the very object they are given.
     */
    public static <T> T wrap(T value) {
        return value;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            // The keyboard is hidden using the view's window token, so the view has to be attached
            // to a window.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The view takes focus first, because showSoftInput works on the focused view.
                view.requestFocus();
                imm.showSoftInput(view, 0);
            }
        }
    }

    public static void applyDefaultDialogSize(Context context, Dialog dialog) {
        // A width of 0 is treated as not yet set, so the sizes are read once on first use.
        if (DialogSizeConfig.width == 0) {
            DialogSizeConfig.init(context);
        }
        applyDialogSize(context, dialog, DialogSizeConfig.width, DialogSizeConfig.height);
    }

    public static void applyDialogSize(Context context, Dialog dialog, int width, int height) {
        // A missing context or dialog leaves the dialog as it is.
        if (context == null || dialog == null)
            return;
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Zero or negative sizes leave the window's current width or height unchanged.
            if (width > 0)
                params.width = width;
            // Only the attributes object is changed here, and setAttributes is not called
            // afterwards.
            if (height > 0)
                params.height = height;
        }
    }
}
