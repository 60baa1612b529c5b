/*
 * Page settings shown after a certificate is opened. The page uses the success icon and a message
 * that the credential can now be downloaded. Button one ("download now") runs an
 * OpenSuccessAction. Button two ("got it") has a label but a null action.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import com.miletro.teeidentify_lib.R;

import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.page.PageConfig;

public class OpenSuccessTip implements PageConfig {
    @Override
    public int getIconRes() {
        return R.drawable.success;
    }

    @Override
    public String getTitle() {
        return "凭证开通成功";
    }

    @Override
    public String getMessage() {
        return "凭证开通成功，下载即可使用";
    }

    @Override
    public String getBtn1Text() {
        return "立即下载";
    }

    @Override
    public String getBtn2Text() {
        return "我知道了";
    }

    @Override
    public Action getBtn1Action() {
        return new OpenSuccessAction(this);
    }

    @Override
    public Action getBtn2Action() {
        return null;
    }
}
