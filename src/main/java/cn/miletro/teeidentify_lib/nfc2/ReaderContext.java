/*
 * Holds a fresh InPara per instance alongside the Handler passed in.
 */
package cn.miletro.teeidentify_lib.nfc2;

import android.os.Handler;

import com.galtatix.teeregctid.bean.InPara;

public class ReaderContext {

    public final InPara inPara = new InPara();
    public final Handler handler;

    public ReaderContext(Handler handler) {
        this.handler = handler;
    }
}
