/*
 * Shows a numeric keypad as a full-width popup at the bottom of an activity and feeds its digit
 * taps into an anchor view. attachActivity has to run before show, which otherwise throws; it
 * records the window's decor and content views and keeps the system soft keyboard hidden. Each
 * show reshuffles the digits across the key views, then a ScrollRunnable scrolls the content up
 * 100 ms later so the anchor stays above the keypad, and KeyboardDismissListener scrolls it back
 * on close. Digit taps reach an EditText anchor as KEYCODE_0 to KEYCODE_9 key-down events and any
 * KeyInputListener as the digit string.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.miletro.teeidentify_lib.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public abstract class KeyboardPopup<T extends View> extends PopupWindow implements View.OnClickListener {
    private TitleBarHolder keyboardView;
    private View decorView, contentView;
    private View confirmButton;
    private View deleteButton;
    /**
     * Optional listeners read at click time by the separate button listener classes; when the
     * delete or arrow-down listeners are null, those classes fall back to built-in editing or
     * dismissal.
     */
    View.OnClickListener deleteListener;
    View.OnClickListener confirmListener;
    View.OnLongClickListener deleteLongListener;
    View.OnClickListener arrowDownListener;
    /**
     * Holds the caller's listener; the popup's registered dismiss listener is
     * KeyboardDismissListener, which calls this one after restoring the scroll.
     */
    PopupWindow.OnDismissListener dismissListener;
    private ViewGroup keysContainer;
    private ArrayList<TextView> keyViews;
    /**
     * Assigned by show and read by the key and button listeners and by computeScrollDistance, so
     * it stays null until the first show.
     */
    T anchorView;
    /**
     * How far the content is currently scrolled up for the keypad; set by ScrollRunnable,
     * increased by MyKeyboardEdit's shared keypad and reset to 0 on dismiss.
     */
    int scrollOffset = 0;
    private int scrollMargin = 0;
    private KeyInputListener keyInputListener;
    private View arrowDownButton;

    /**
     * Key views and buttons are looked up in the layout before any listener is bound. The popup is
     * focusable and outside-touchable, so a tap outside it dismisses it and runs the scroll
     * restore.
     */
    KeyboardPopup(Context context) {
        keyboardView = new TitleBarHolder(context, R.layout.layout_keyboard_view);
        arrowDownButton = keyboardView.findViewById(R.id.arrow_down);
        confirmButton = keyboardView.findViewById(R.id.confirm);
        deleteButton = keyboardView.findViewById(R.id.del);
        keysContainer = (ViewGroup) keyboardView.findViewById(R.id.keys);
        collectKeyViews();
        scrollMargin = ViewUtils.dpToPx(context, 10.0F);
        bindButtons();
        setContentView(keyboardView.getView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.keyboard_anim);
    }

    private void bindButtons() {
        arrowDownButton.setOnClickListener(new ArrowDownClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        deleteButton.setOnLongClickListener(new DeleteLongClickListener(this));
        // Calls super because setOnDismissListener is overridden to only store the caller's
        // listener; going through the override would leave the scroll restore unregistered.
        super.setOnDismissListener(new KeyboardDismissListener(this));
    }

    /**
     * Walks one level of LinearLayout rows under the keys container and keeps their direct
     * TextView children in row, then column order. shuffleKeys indexes the first ten of them, so
     * the layout must yield at least ten.
     */
    private void collectKeyViews() {
        keyViews = new ArrayList<>();
        for (int i = 0; i < keysContainer.getChildCount(); ++i) {
            if (keysContainer.getChildAt(i) instanceof LinearLayout) {
                LinearLayout rowLayout = ViewUtils.unwrap(keysContainer.getChildAt(i));
                for (int j = 0, keyCount = rowLayout.getChildCount(); j < keyCount; ++j) {
                    View view = rowLayout.getChildAt(j);
                    if (view instanceof TextView) {
                        keyViews.add((TextView) rowLayout.getChildAt(j));
                    }
                }
            }
        }
    }

    // Distance the content has to scroll so the anchor view stays above the keyboard
    int computeScrollDistance() {
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Screen y of the anchor's bottom edge.
        int y = location[1] + anchorView.getHeight();
        int[] origin = new int[2];
        decorView.getLocationOnScreen(origin);
        Rect rect = new Rect();
        // rect.top is the top of the window's visible frame, so the keypad top is measured in the
        // same screen coordinates as the anchor.
        decorView.getWindowVisibleDisplayFrame(rect);
        // Screen y of the keyboard's top edge. For example, content height 1920, frame top 60 and
        // keyboard height 700 give 1280.
        int bottom = contentView.getHeight() + rect.top - keyboardView.getView().getHeight();
        int diff = y - bottom;
        int result = 0;
        // An anchor whose bottom is at y 1420 gives diff 140 and a scroll of 140 plus the 10 dp
        // margin. An anchor already above the keyboard top gives 0.
        if (diff > 0) {
            result = diff + scrollMargin;
        } else if (diff == 0) {
            // An anchor bottom lying exactly on the keypad top still scrolls by the margin alone,
            // 10 dp.
            result = scrollMargin;
        }
        DebugLog.info("ctcdev", "mScrollDistance: " + diff + " " + result);
        return result;
    }

    /**
     * Zero, or a content view that is still null before attachActivity, does nothing; a positive
     * distance moves the content up and a negative one moves it back down.
     */
    void scrollContent(int distance) {
        if (distance != 0 && contentView != null) {
            contentView.scrollBy(0, distance);
        }
    }

    /**
     * The content view is the one that gets scrolled, while the decor view is the popup's parent
     * and the reference for the visible frame.
     */
    public void attachActivity(Activity context) {
        Window window = context.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        decorView = window.getDecorView();
        contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * A null view is ignored. The scroll is posted with a 100 ms delay rather than run at once, so
     * the popup has been shown and laid out before computeScrollDistance reads the keypad height.
     */
    public void show(T view) {
        if (view == null) {
            return;
        }
        if (decorView == null) {
            throw new IllegalStateException("ensure method attachWindow has been invoke!!!");
        }
        this.anchorView = view;
        shuffleKeys();
        showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        view.postDelayed(new ScrollRunnable(this), 100);
    }

    /**
     * Overridden to only store the listener; KeyboardDismissListener calls it after scrolling the
     * content back.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setDeleteLongListener(View.OnLongClickListener listener) {
        this.deleteLongListener = listener;
    }

    public void setKeyInputListener(KeyInputListener listener) {
        keyInputListener = listener;
    }

    /**
     * Draws without replacement: each pass picks a SecureRandom index among the 10 - i digits
     * still left and moves that digit out, giving a uniform permutation. If the first pick is
     * index 3, the first key shows 3 and nine digits remain.
     */
    private void shuffleKeys() {
        ArrayList<DigitKey> digitKeys = new ArrayList<>();
        LinkedList<DigitKey> digits = new LinkedList<>();
        digits.add(new DigitKey(KeyEvent.KEYCODE_0, 0));
        digits.add(new DigitKey(KeyEvent.KEYCODE_1, 1));
        digits.add(new DigitKey(KeyEvent.KEYCODE_2, 2));
        digits.add(new DigitKey(KeyEvent.KEYCODE_3, 3));
        digits.add(new DigitKey(KeyEvent.KEYCODE_4, 4));
        digits.add(new DigitKey(KeyEvent.KEYCODE_5, 5));
        digits.add(new DigitKey(KeyEvent.KEYCODE_6, 6));
        digits.add(new DigitKey(KeyEvent.KEYCODE_7, 7));
        digits.add(new DigitKey(KeyEvent.KEYCODE_8, 8));
        digits.add(new DigitKey(KeyEvent.KEYCODE_9, 9));
        Random random = new SecureRandom();
        for (int i = 0; i < 10; i++) {
            int index = random.nextInt(10 - i);
            digitKeys.add(digits.get(index));
            digits.remove(index);
        }
        // Each key carries its DigitKey as a tag, so onClick reads the value from the tag rather
        // than from the displayed text.
        for (int i = 0; i < digitKeys.size(); i++) {
            keyViews.get(i).setTag(digitKeys.get(i));
            keyViews.get(i).setText(digitKeys.get(i).digit + "");
            keyViews.get(i).setOnClickListener(this);
        }
    }

    /**
     * Views whose tag isn't a DigitKey are ignored. An EditText anchor receives a synthetic
     * key-down and inserts the digit itself, while a KeyInputListener receives the digit as a
     * string; both run when both apply.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() != null && view.getTag() instanceof DigitKey) {
            DigitKey key = (DigitKey) view.getTag();
            if (anchorView instanceof EditText) {
                EditText editView = ViewUtils.unwrap(anchorView);
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, key.keyCode);
                editView.onKeyDown(key.keyCode, keyEvent);
            }
            if (keyInputListener != null) {
                keyInputListener.onKeyInput(key.digit + "");
            }
        }
    }

    /**
     * Pairs the Android key code sent to an EditText with the digit shown on the key and passed to
     * KeyInputListener.
     */
    private static class DigitKey {
        int keyCode;
        int digit;

        DigitKey(int keyCode, int digit) {
            this.keyCode = keyCode;
            this.digit = digit;
        }
    }

    /**
     * Receives each digit tap as a one-character string.
     */
    interface KeyInputListener {
        void onKeyInput(String key);
    }
}
