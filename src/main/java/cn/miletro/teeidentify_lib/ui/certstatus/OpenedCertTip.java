/*
 * Page settings for a user who has already opened a credential. The page asks whether to go to
 * download. Button one ("download now") runs an OpenedCertAction, which chooses its path from the
 * session processor. Button two ("not now") has a label but a null action.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

/**
 * 已开通证书提示页
 */
public class OpenedCertTip implements PageConfig {
    @Override
    public int getIconRes() {
        return R.drawable.opened_tip;
    }

    @Override
    public String getTitle() {
        return "已开通";
    }

    @Override
    public String getMessage() {
        return "您已开通凭证，是否跳转下载？";
    }

    @Override
    public String getBtn1Text() {
        return "立即下载";
    }

    @Override
    public String getBtn2Text() {
        return "暂不下载";
    }

    @Override
    public Action getBtn1Action() {
        return new OpenedCertAction(this);
    }

    @Override
    public Action getBtn2Action() {
        return null;
    }
}
