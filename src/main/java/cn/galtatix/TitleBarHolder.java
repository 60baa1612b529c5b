/*
 * Inflates the given layout once with the application context and no parent, then exposes the root
 * view and id lookups of its children.
 */
package cn.galtatix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class TitleBarHolder {
    private View view;

    public TitleBarHolder(Context context, int layoutId) {
        this.view = LayoutInflater.from(context.getApplicationContext()).inflate(layoutId, null);
    }

    public <V extends View> V findViewById(int id) {
        return view.findViewById(id);
    }

    public View getView() {
        return view;
    }
}
