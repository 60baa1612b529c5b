/*
 * Draws up to eight entered digits over eight underlines and takes input only from its own
 * shuffled keypad popup, not from the system keyboard. A touch down opens the popup and a
 * cancelled touch closes it; digit taps arrive through onKeyInput, the delete key removes the last
 * digit and a long press on it clears them all. After each change the view redraws and, when
 * handler is set, sends it a message with what -1 and the current text. attachActivity has to be
 * called before the first touch because the popup needs the activity window.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.miletro.teeidentify_lib.R;

import java.util.ArrayList;
import java.util.List;

public class MyEditView extends View implements KeyboardPopup.KeyInputListener {
    private EditViewKeyboard keyboard;
    /**
     * Entered digits, one string each; onKeyInput keeps the count at eight or fewer.
     */
    private List<String> digits = new ArrayList<>(8);
    private Paint textPaint;
    private Paint linePaint;
    private int textY;
    private int lineY;
    private int cellWidth;
    private int gap;
    private int lineWidth;
    /**
     * Optional receiver of change messages; public so callers assign it directly.
     */
    public Handler handler;

    public MyEditView(Context context) {
        super(context);
        initKeyboard(context);
    }

    public MyEditView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initKeyboard(context);
    }

    public MyEditView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initKeyboard(context);
    }

    public MyEditView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initKeyboard(context);
    }

    /**
     * A ninth digit and beyond is dropped with no redraw and no message.
     */
    @Override
    public void onKeyInput(String key) {
        if (digits.size() < 8) {
            digits.add(key);
            invalidate();
            notifyChanged();
        }
    }

    public void deleteLast() {
        int size = digits.size();
        if (size > 0) {
            digits.remove(size - 1);
            invalidate();
            notifyChanged();
        }
    }

    /**
     * Removes from the end backwards; an already empty list triggers no redraw and no message.
     */
    public void clearDigits() {
        int size = digits.size();
        if (size > 0) {
            for (int index = size - 1; index > -1; index--) {
                digits.remove(index);
            }
            invalidate();
            notifyChanged();
        }
    }

    /**
     * Message what is -1 and obj is the joined digit string, for example "123" after three taps.
     */
    private void notifyChanged() {
        if (handler != null) {
            handler.obtainMessage(-1, getText()).sendToTarget();
        }
    }

    public void attachActivity(Activity activity) {
        keyboard.attachActivity(activity);
    }

    public void dismiss() {
        keyboard.dismiss();
    }

    /**
     * Skips the call while the popup is open, so repeated touch downs don't reshuffle the keys.
     */
    public void show() {
        if (!keyboard.isShowing()) {
            keyboard.show(this);
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        keyboard.setConfirmListener(listener);
    }

    public String getText() {
        StringBuilder builder = new StringBuilder(8);
        for (String digit : digits) {
            builder.append(digit);
        }
        return builder.toString();
    }

    /**
     * Exists because KeyboardPopup is abstract; each MyEditView owns its own instance.
     */
    private static class EditViewKeyboard extends KeyboardPopup<MyEditView> {
        EditViewKeyboard(Context context) {
            super(context);
        }
    }

    /**
     * Replaces the popup's built-in delete handling, which only edits EditText anchors, with
     * removal from the digit list.
     */
    private void initKeyboard(Context context) {
        keyboard = new EditViewKeyboard(context);
        keyboard.setDeleteListener(new EditBackspaceListener(this));
        keyboard.setDeleteLongListener(new EditClearListener(this));
        keyboard.setKeyInputListener(this);
    }

    /**
     * Layout values are computed once, on the first draw when the view has a size, and the cached
     * values are reused on every later draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textPaint == null) {
            int bottom = ViewUtils.dpToPx(getContext(), 47.0F);
            int top = getPaddingTop();
            int width = getWidth();
            // With no top padding the baseline sits 47 dp down; otherwise it is the padding plus
            // half the spare height. For a height of 300 px, padding 20 and 141 px for 47 dp,
            // textY is 20 + 79 = 99.
            if (top == 0) {
                textY = bottom;
            } else {
                textY = top + (getHeight() - bottom) / 2;
            }
            // Width is split into eight equal cells with the remainder dropped: a width of 1083
            // gives 1080 / 8 = 135. The text size equals the cell width.
            cellWidth = (width - width % 8) / 8;
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(getContext().getResources().getColor(R.color.black_333333));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(5);
            textPaint.setTextSize(cellWidth);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(getContext().getResources().getColor(R.color.gray_d7d7d7));
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 2.0F));
            // With a 135 cell, gap = 45 and lineWidth = 90. Each underline is 90 wide and
            // separated from the next by 45.
            gap = cellWidth / 3;
            lineWidth = cellWidth - gap;
            lineY = textY + ViewUtils.dpToPx(getContext(), 15.0F);

        }

        // Underline 0 runs from gap / 2 to cellWidth - gap / 2, and each later one starts gap
        // after the previous end. With cell 135 and gap 45 the first runs 22 to 113 and the second
        // 158 to 248.
        int x = gap / 2;
        int lineEnd = cellWidth - x;
        // The first digit starts two thirds of a gap in, for example 45 / 3 * 2 = 30, and each
        // drawn digit moves the next one cell to the right.
        int startTextX = gap / 3 * 2;
        for (int i = 0; i < 8; i++) {
            if (i < digits.size()) {
                canvas.drawText(digits.get(i), startTextX, textY, textPaint);
                startTextX += cellWidth;
            }
            if (i == 0) {
                canvas.drawLine(gap / 2, lineY, lineEnd, lineY, linePaint);
            } else {
                int left = lineEnd + gap;
                lineEnd += gap + lineWidth;
                canvas.drawLine(left, lineY, lineEnd, lineY, linePaint);
            }
        }
    }

    /**
     * Every touch is consumed here: ACTION_DOWN opens the keypad, ACTION_CANCEL closes it, and all
     * other actions are swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show();
                break;
            case MotionEvent.ACTION_CANCEL:
                dismiss();
                break;
        }
        return true;
    }
}
