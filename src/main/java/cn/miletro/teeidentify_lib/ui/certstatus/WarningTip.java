/*
 * Warning page that shows the opened-tip icon, a "kind reminder" title and the message "invalid
 * operation". Every button label and action is null, so the page only displays text.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

/**
 * 警告提示页
 */
public class WarningTip implements PageConfig {
    @Override
    public int getIconRes() {
        return R.drawable.opened_tip;
    }

    @Override
    public String getTitle() {
        return "温馨提示";
    }

    @Override
    public String getMessage() {
        return "操作无效";
    }

    @Override
    public String getBtn1Text() {
        return null;
    }

    @Override
    public String getBtn2Text() {
        return null;
    }

    @Override
    public Action getBtn1Action() {
        return null;
    }

    @Override
    public Action getBtn2Action() {
        return null;
    }
}
