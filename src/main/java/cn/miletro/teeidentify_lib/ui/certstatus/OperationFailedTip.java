/*
 * Page settings for a failed operation. The page shows the failed icon and asks the user to go
 * back and try again. It has a single "got it" button with a null action, and button two's label
 * is null.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

/**
 * 操作失败提示页
 */
public class OperationFailedTip implements PageConfig {
    @Override
    public int getIconRes() {
        return R.drawable.failed;
    }

    @Override
    public String getTitle() {
        return "操作失败";
    }

    @Override
    public String getMessage() {
        return "请返回再次操作。造成不便敬请谅解。";
    }

    @Override
    public String getBtn1Text() {
        return "我知道了";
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
