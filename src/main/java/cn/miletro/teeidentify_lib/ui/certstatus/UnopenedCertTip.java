/*
 * Page settings shown when a download is attempted before any credential is opened. The title
 * still reads "download failed". Button one ("open") runs an OpenCertAction, which broadcasts the
 * open request. Button two ("not now") has a null action.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

/**
 * 未开通证书提示页
 */
public class UnopenedCertTip implements PageConfig {
    @Override
    public int getIconRes() {
        return R.drawable.failed;
    }

    @Override
    public String getTitle() {
        return "下载失败";
    }

    @Override
    public String getMessage() {
        return "您尚未开通凭证，无法进行下载操作。";
    }

    @Override
    public String getBtn1Text() {
        return "开通";
    }

    @Override
    public String getBtn2Text() {
        return "暂不开通";
    }

    @Override
    public Action getBtn1Action() {
        return new OpenCertAction(this);
    }

    @Override
    public Action getBtn2Action() {
        return null;
    }
}
