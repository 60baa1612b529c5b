/*
 * Page settings for a successful operation. The page shows the success icon and a title, and its
 * message is null. It has a single "got it" button whose action is null, and button two has
 * neither a label nor an action.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

/**
 * 操作成功提示页
 */
public class OperationSuccessTip implements PageConfig {
    @Override
    public int getIconRes() {
        return R.drawable.success;
    }

    @Override
    public String getTitle() {
        return "操作成功";
    }

    @Override
    public String getMessage() {
        return null;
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
