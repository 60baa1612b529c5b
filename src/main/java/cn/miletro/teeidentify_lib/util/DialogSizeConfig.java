package cn.miletro.teeidentify_lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The default dialog size: four fifths of the screen's width, with the height left to the content.
 */
public class DialogSizeConfig {
    public static int width;
    public static int height;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer math: a 1080-pixel-wide screen gives 864. The height of 0 leaves the window's
        // height unchanged.
        width = metrics.widthPixels * 4 / 5;
        height = 0;
    }
}
