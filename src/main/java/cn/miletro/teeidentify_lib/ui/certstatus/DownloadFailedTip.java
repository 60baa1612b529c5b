/*
 * Page settings for a failed download. The page shows the failed icon, the title "download failed"
 * and a message that the server request timed out. Button one ("download again") runs a new
 * DownloadFailedAction. Button two ("end download") has a label but a null action.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

/**
 * 下载失败提示页
 */
public class DownloadFailedTip implements PageConfig {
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
        return "服务器请求超时";
    }

    @Override
    public String getBtn1Text() {
        return "重新下载";
    }

    @Override
    public String getBtn2Text() {
        return "结束下载";
    }

    @Override
    public Action getBtn1Action() {
        // Each call builds a new action that holds a reference to this tip.
        return new DownloadFailedAction(this);
    }

    @Override
    public Action getBtn2Action() {
        return null;
    }
}
