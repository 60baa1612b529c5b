/*
 * Declares one entry point for opening a page from a status code.
 */
package cn.miletro.teeidentify_lib.core.navigation;

import android.content.Context;

public interface StatusNavigator {

    /**
     * 根据异常码打开相关页面的入口
     */
    void showStatus(Context context, String code);
}
