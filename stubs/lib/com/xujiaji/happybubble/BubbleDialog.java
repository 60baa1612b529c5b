package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the HappyBubble library's BubbleDialog: a dialog showing its content in a rounded
 * white bubble just below the clicked view, closed by a touch outside.
 */
public class BubbleDialog extends Dialog {
    private final FrameLayout bubble;
    private View clickedView;
    private boolean calBar;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        bubble = new FrameLayout(context);
        bubble.setBackground(background);
        int padding = (int) (8 * density);
        bubble.setPadding(padding, padding, padding, padding);
        setContentView(bubble);
        setCanceledOnTouchOutside(true);
    }

    public BubbleDialog addContentView(View view) {
        bubble.addView(view);
        return this;
    }

    /** The view the bubble points at; without one the bubble is centred. */
    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    /** Whether the status bar height is taken off the clicked view's screen position. */
    public BubbleDialog calBar(boolean cal) {
        calBar = cal;
        return this;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (clickedView != null) {
                int[] location = new int[2];
                clickedView.getLocationOnScreen(location);
                int y = location[1] + clickedView.getHeight();
                if (calBar) {
                    int id = getContext().getResources()
                            .getIdentifier("status_bar_height", "dimen", "android");
                    y -= id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
                }
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = location[0];
                params.y = y;
                window.setAttributes(params);
            }
        }
        super.show();
    }
}
