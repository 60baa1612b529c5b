/*
 * Authenticates NfcB tags with a CardAuthenticator through Android foreground dispatch. Readers
 * come from a Builder after reset(); a reader is prepared, then enabled with enableForeground. It
 * is given each delivered Tag through readCard, which stores the CardResult in AppSession and
 * reports a code and message to a ResultCallback, and it is finally disabled.
 */
package cn.miletro.teeidentify_lib.nfc2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;

import cn.miletro.teeidentify_lib.ResultCallback;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.galtatix.nfc.CardAuthenticator;
import com.galtatix.nfc.CardResult;
import com.galtatix.nfc.HexUtils;
import com.miletro.teeidentify_lib.beans.InData;
import com.miletro.teeidentify_lib.beans.base.RData;

import java.util.Arrays;

public class NfcReader {

    private int readMode;
    private byte inputData[];
    private byte[] keyData;
    private short inputLength = 0;
    private NfcAdapter nfcAdapter = null;
    private IntentFilter intentFilter = null;
    private CardAuthenticator cardReader;
    private PendingIntent pendingIntent = null;
    private String[][] techLists;
    private Activity activity;

    private NfcReader() {
    }

    public static class Builder {

        /**
         * Made once by the first build or getVersion and shared by every later reader.
         */
        private CardAuthenticator reader;
        private int readMode;
        private byte[] keyBuffer;
        private String cachedVersion;

        /**
         * Takes mode and key buffer from the last reset(); without it keyBuffer is null and
         * readCard fails at keyData.length.
         */
        public NfcReader build(Activity context) {
            NfcReader nfcReader = new NfcReader();
            nfcReader.activity = ViewUtils.getActivity(context);
            if (reader == null) {
                reader = new CardAuthenticator(nfcReader.activity);
                cachedVersion = reader.getVersion();
            }
            nfcReader.cardReader = reader;
            nfcReader.readMode = readMode;
            nfcReader.keyData = keyBuffer;
            nfcReader.nfcAdapter = NfcAdapter.getDefaultAdapter(context.getApplicationContext());
            return nfcReader;
        }

        /**
         * Each call allocates a fresh zeroed 285-byte buffer; readers built between two resets
         * share one array.
         */
        public Builder reset() {
            readMode = 0;
            keyBuffer = new byte[285];
            return this;
        }

        /**
         * May create the authenticator first, with this context's activity; build then reuses it.
         */
        public String getVersion(Activity context) {
            if (reader == null) {
                reader = new CardAuthenticator(ViewUtils.getActivity(context));
                cachedVersion = reader.getVersion();
            }
            return cachedVersion;
        }
    }

    private void initDispatch() {
        // SINGLE_TOP delivers the tag intent to the existing activity instead of starting another.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);
        intentFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only tags exposing NfcB technology are dispatched.
        techLists = new String[][]{new String[]{NfcB.class.getName()}};
    }

    /**
     * false when the device has no adapter; enableForeground needs the objects built here.
     */
    public Boolean prepare() {
        if (nfcAdapter != null) {
            initDispatch();
            return true;
        }
        return false;
    }

    /**
     * Runs prepare() as a side effect.
     */
    public boolean isNfcEnabled() {
        // False when the device has no adapter.
        return prepare() && nfcAdapter.isEnabled();
    }

    /**
     * 启动Nfc监听
     */
    public void enableForeground() {
        // Needs a prior successful prepare(); Android requires the activity to be resumed.
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[]{intentFilter}, techLists);
    }

    /**
     * 停止Nfc监听
     */
    public void disableForeground() {
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * 读取卡信息
     */
    public void readCard(Tag tag, InData inData, ResultCallback callback) {
        String result = "";
        int code = 3;
        short keyLen = (short) keyData.length;
        // A length beyond content pads with zeros; lengths over 32767 wrap in the short cast
        // (40000 becomes -25536).
        inputData = Arrays.copyOf(inData.content, inData.length);
        inputLength = (short) inData.length;
        CardResult resultModel = cardReader.authenticateTag(tag, inputLength, inputData, keyLen, keyData, readMode);
        // A null result returns without touching AppSession or calling back.
        if (resultModel == null) return;
        AppSession.getInstance().cardResult = resultModel;
        DebugLog.debug("NFCHelper", "resultModel.getStatus()=" + resultModel.getCode());
        switch (resultModel.getCode()) {
            case 0:
                result = "读卡成功";
                code = 0;
                DebugLog.debug("NFCHelper", "ID_YanZheng-" + result);
                DebugLog.debug("NFCHelper", "IDDataLen = " + resultModel.getData().length);
                DebugLog.debug("NFCHelper", "IDData = " + HexUtils.toLowerHexSpaced(resultModel.getData()));
                break;
            case 1:
                result = "读卡失败";
                code = 1;
                DebugLog.debug("NFCHelper", result);
                break;
            // Status 3 and any unlisted status keep the preset code 3; unlisted ones also leave
            // the message empty.
            case 3:
                result = "验签失败";
                DebugLog.debug("NFCHelper", result);
                break;
            default:
                DebugLog.debug("NFCHelper", "unexpected code " + resultModel.getCode());
                break;
        }
        if (callback != null) {
            RData data = new RData();
            // Status 0, for example, gives resultCd "0" and the success message.
            data.resultCd = code + "";
            data.msg = result;
            callback.onResult(data);
        }
    }
}
