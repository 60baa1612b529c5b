/*
 * Holds a face-detection status code and maps it to display text through a MessageMap of four
 * known codes.
 */
package cn.miletro.teeidentify_lib.ui.fragment;

import android.text.TextUtils;
import android.util.SparseArray;

public class FaceStatus {

    private SparseArray<String> messages;
    private int status;

    public FaceStatus() {
        messages = new MessageMap(this, 4);
        // SparseArray keeps its keys sorted, so keyAt(0) to keyAt(3) are 256 to 259. A new status
        // therefore starts at 256.
        status = messages.keyAt(0);
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public boolean isRealFace() {
        // keyAt(2) is 258, so only code 258 counts as a real face.
        return this.status == messages.keyAt(2);
    }

    public boolean isResultReady() {
        // A result is ready once the status is neither 256 nor 257. Unknown codes, such as 300,
        // also count as ready.
        return status != messages.keyAt(0) && status != messages.keyAt(1);
    }

    public String getStatusText() {
        if (this.messages.indexOfKey(this.status) > -1) {
            String message = this.messages.get(this.status);
            // Unknown codes, or codes with empty text, fall back to the raw code; for example, 300
            // gives "(code:300)".
            return TextUtils.isEmpty(message) ? ("(code:" + status + ")") : message;
        }

        return "(code:" + status + ")";
    }
}
