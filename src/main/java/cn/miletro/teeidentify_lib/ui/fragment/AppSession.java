package cn.miletro.teeidentify_lib.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.miletro.net.model.bean.CardInfo;
import cn.miletro.network.BaseRequest;
import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.core.navigation.DefaultNavigator;
import cn.miletro.teeidentify_lib.identify.TeeIdentifier;
import cn.miletro.teeidentify_lib.nfc.ActivityDelegate;
import cn.miletro.teeidentify_lib.nfc2.NfcReader;
import cn.miletro.teeidentify_lib.processor.DataProcessor;
import cn.miletro.teeidentify_lib.ui.contract.IdentifyFlow;
import cn.miletro.teeidentify_lib.ui.contract.ViewProvider;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;

import com.galtatix.nfc.CardResult;
import com.galtatix.teeregctid.TeeRegClient;
import com.galtatix.teeregctid.bean.InPara;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

/**
 * The library's process-wide session: the running flow with its handler and navigator, and what
 * one step of a flow hands on to the next. reset() starts a new one.
 */
public class AppSession {
    /**
     * newInstance replaces this object; anything that kept the old session keeps the old state.
     */
    private static AppSession instance = new AppSession();

    public Handler handler;
    public IdentifyFlow flow;
    public DefaultNavigator navigator = new DefaultNavigator();
    /** The flow's processor (a CtidApi, wrapped by ViewUtils.wrap). */
    public Object processor;
    public DataProcessor dataProcessor;
    public CertificateSource certificateSource;
    public NfcReader.Builder nfcReader;
    public ActivityDelegate readListener;
    public CardResult cardResult;
    public TeeRegClient teeRegClient;
    public CardInfo cardInfo;
    public TeeIdentifier.IdentifyParams identifyParams;
    public CachedInput cachedInput;
    /** One status for the steps that report one: the camera, the liveness check and the PIN page. */
    public final StatusData statusData = new StatusData();
    /**
     * resultInfo and result are the same object as statusData, so a write through one name shows
     * through all three.
     */
    public final StatusData resultInfo = statusData;
    public final StatusData result = statusData;

    private byte[] token;
    private ViewProvider viewProvider;
    private Runnable pageListener;
    private final VerifyParams verifyParams = new VerifyParams();
    private final RegRequest regRequest = new RegRequest();

    public static AppSession getInstance() {
        return instance;
    }

    public static AppSession newInstance() {
        instance = new AppSession();
        return instance;
    }

    public static void reset() {
        newInstance();
    }

    public void setPresenter(IdentifyFlow flow) {
        this.flow = flow;
    }

    public void setProcessor(Object processor) {
        this.processor = processor;
    }

    public boolean isIdentifying() {
        // A session is identifying exactly while a flow is set; reset() clears it.
        return flow != null;
    }

    public boolean isDebugMode() {
        return BaseRequest.useSharedClient;
    }

    /** The flow's factors, carrying the session's token. */
    public FactorsEnc getFactors() {
        // Precondition: flow is set. A set token overwrites the flow's content and length; with no
        // token the flow's factors are returned unchanged.
        FactorsEnc factors = flow.getFactors();
        if (token != null) {
            factors.content = token;
            factors.length = token.length;
        }
        return factors;
    }

    public byte[] getContent() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    /** The photo and PIN that the steps write, under each name by which a later step reads them. */
    public VerifyParams getVerifyParams() {
        // All five getters return the same VerifyParams, and its four Secret fields are one
        // object, so photo and password have a single slot.
        return verifyParams;
    }

    public VerifyParams getCardData() {
        return verifyParams;
    }

    public VerifyParams getAuthInfo() {
        return verifyParams;
    }

    public VerifyParams getAuthData() {
        return verifyParams;
    }

    public VerifyParams getResultData() {
        return verifyParams;
    }

    /** The registration's input, with the photo, PIN and phone that the steps gave the session. */
    public RegRequest getRegRequest() {
        // The copy is made on each call from the current values, into the same RegRequest and
        // InPara, so call it after the photo and PIN steps.
        regRequest.inPara.photo = verifyParams.data.photo;
        regRequest.inPara.password = verifyParams.data.password;
        // With no saved phone, tel is null.
        regRequest.inPara.tel = cachedInput == null ? null : cachedInput.phone;
        return regRequest;
    }

    public void savePhoneNumber(Context context, String phone) {
        if (cachedInput == null) {
            cachedInput = new CachedInput();
        }
        cachedInput.phone = phone;
    }

    public ViewProvider getViewProvider() {
        return viewProvider;
    }

    /** The status page shows the given page; a null one leaves it to the loading view. */
    public void showPage(ViewProvider page) {
        viewProvider = page;
        // The listener is taken when the call is made and posted to the main looper, so it runs on
        // the main thread whatever thread calls.
        Runnable listener = pageListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }

    public void showStatus(ViewProvider page) {
        showPage(page);
    }

    public void setStatusPage(ViewProvider page) {
        showPage(page);
    }

    public void setViewProvider(ViewProvider page) {
        showPage(page);
    }

    public void setPageListener(Runnable listener) {
        pageListener = listener;
    }

    public static class Secret {
        public byte[] photo;
        public byte[] password;
    }

    public static class VerifyParams {
        public final Secret data = new Secret();
        public final Secret pinInfo = data;
        public final Secret faceInfo = data;
        public final Secret info = data;
    }

    public static class RegRequest {
        public final InPara inPara = new InPara();
    }

    public static class CachedInput {
        public String phone;
        public String smsCode;
    }
}
