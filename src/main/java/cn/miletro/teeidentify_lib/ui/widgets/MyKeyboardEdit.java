/*
 * An EditText that keeps the system soft keyboard from showing and instead shares one process-wide
 * KeyboardPopup across all instances. Each touch shows that popup for the touched field, and
 * attaching to a window binds the popup to the hosting activity and hides any soft keyboard. When
 * the popup is already open and another field is touched, the content is scrolled further instead
 * of reopening, and the extra distance is added to scrollOffset so the dismiss path scrolls it all
 * back.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import java.lang.reflect.Method;

public class MyKeyboardEdit extends EditText {
    private SharedKeyboard keyboard;

    public MyKeyboardEdit(Context context) {
        super(context);
        setupKeyboard();
    }

    public MyKeyboardEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupKeyboard();
    }

    public MyKeyboardEdit(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupKeyboard();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // EditText still handles the touch for focus and cursor placement. show runs for every
        // touch action, not only down, but scrolls again only when the field differs from the
        // current anchor.
        super.onTouchEvent(event);
        keyboard.show(this);
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        keyboard.attachActivity((Activity) getContext());
        hideSoftKeyboard();
    }

    /**
     * One instance per process, created with the first field's context and reused by every later
     * field.
     */
    private static class SharedKeyboard extends KeyboardPopup<EditText> {

        private static SharedKeyboard instance;

        /**
         * The unsynchronized null check skips locking once the instance exists; createInstance
         * checks again under the lock so two racing callers create only one keypad.
         */
        public static SharedKeyboard getInstance(Context context){
            if (instance==null){
                createInstance(context);
            }
            return instance;
        }
        private static synchronized void createInstance(Context context){
            if (instance==null){
                instance=new SharedKeyboard(context);
            }
        }
        public SharedKeyboard(Context context) {
            super(context);
        }

        @Override
        public void show(EditText editView) {
            // Compared before anchorView is replaced, so a repeated touch on the same field
            // neither scrolls again nor reshuffles the keys.
            boolean sameAnchor = anchorView == editView;
            anchorView = ViewUtils.resolve(editView);
            editView.requestFocus();
            editView.requestFocusFromTouch();
            DebugLog.info("ctcdev", "show: " + isShowing());
            if (isShowing()) {
                // Already visible for another field: scroll further so the new field stays visible
                if (!sameAnchor) {
                    // If the first field caused a scroll of 150 and the new field needs 60 more,
                    // scrollOffset becomes 210 and dismissal scrolls back 210.
                    int result = computeScrollDistance();
                    scrollContent(result);
                    scrollOffset += result;
                }
            } else {
                super.show(editView);
            }
        }
    }


    /**
     * Skipped before the view has a window token, since there is no window yet to hide input from.
     */
    private void hideSoftKeyboard() {
        if (getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * IME_FLAG_NO_EXTRACT_UI keeps an input method from switching to a fullscreen extract editor.
     */
    private void setupKeyboard() {
        keyboard = SharedKeyboard.getInstance(getContext());
        setLongClickable(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        disableSoftInput();
        setCustomSelectionActionModeCallback(new SelectionActionModeCallback(this));
    }

    /**
     * On API 10 and below the input type is set to TYPE_NULL. Above that,
     * setShowSoftInputOnFocus(false) and then setSoftInputShownOnFocus(false) are invoked by
     * reflection, each in its own try, so a missing method leaves the other attempt in effect.
     */
    private void disableSoftInput() {
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(this, false);
            } catch (Exception ex) {
            }
            try {
                Method setSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(this, false);
            } catch (Exception ex) {
            }
        }
    }
}
