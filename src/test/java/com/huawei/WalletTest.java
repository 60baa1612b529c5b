package com.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brilavex.verprocess.standin.StandInWalletService;
import com.example.javasecapi.JSecApi;
import com.huawei.wallet.ctidsdk.WalletCtidAPI;
import com.huawei.wallet.idcard.service.CtidRequest;
import com.huawei.wallet.idcard.service.DownloadRequest;
import com.huawei.wallet.idcard.service.ImageRequest;
import com.huawei.wallet.idcard.service.PinRequest;
import com.huawei.wallet.idcard.service.Request;
import com.huawei.wallet.idcard.service.Result;
import com.huawei.wallet.idcard.service.SecImageRequest;
import com.huawei.wallet.idcard.service.TokenRequest;
import com.huawei.wallet.idcard.service.TokenResult;
import com.huawei.wallet.idcard.service.VersionRequest;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /** Calls the wallet as the app does, off the main thread, while the main looper delivers the binding. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Idling the main looper each round lets the bind callback arrive while the call waits on
        // the other thread. The 5 ms sleep keeps the loop from spinning.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // get rethrows a failure inside the call wrapped in an ExecutionException, so that failure
        // fails the test.
        return task.get();
    }

    /**
     * All three control versions and the auth mode are set. A request without them is answered
     * 1001.
     */
    private static TokenResult token(WalletCtidAPI api) {
        TokenRequest request = new TokenRequest();
        request.setCapturePhotoCtrlVersion("0400.0001.0101.0001");
        request.setReadCardCtrlVersion("0500.0001.0101.0003");
        request.setAuthCodeCtrlVersion("0400.0000.0101.C00026");
        request.setAuthMode("1");
        return api.getToken(request);
    }

    @Test
    public void walletKeepsTheCredentialAndAnswersFromIt() throws Exception {
        StandInWalletService wallet = StandInWalletService.bind(application);
        WalletCtidAPI api = new WalletCtidAPI(application);
        byte[] token = offMain(() -> token(api).getToken());
        // Only the calls before the binding need offMain. Once bound, the wallet also answers
        // calls from the test thread.
        assertEquals(0, (int) offMain(api::initTA));
        // Opening the trusted app hands the bundled modeldata.bin asset to the wallet under
        // model_file_type.
        try (InputStream model = application.getAssets().open("modeldata.bin")) {
            byte[] bytes = new byte[model.available()];
            model.read(bytes);
            assertArrayEquals(bytes, wallet.file("model_file_type"));
        }
        VersionRequest version = new VersionRequest();
        version.setToken(token);
        // The version comes back as an 8-digit hex length followed by the content in hex. This is
        // the same form theVersionIsReadWholeAndNoAnswerLeavesTheTrustedAppClosed builds by hand.
        assertEquals("00000013" + "303430302E303030312E303130312E30303031", api.getCapturePhotoCtrlVersion(version).getCapturePhotoCtrlVersion());

        DownloadRequest download = new DownloadRequest();
        // The server id comes from a fresh token request.
        download.setServerId(token(api).getServerId());
        download.setIdVerifyData("id-data".getBytes());
        download.setPhotoData("photo".getBytes());
        assertEquals(0, api.download(download).getResultCode());
        CtidRequest ctid = new CtidRequest();
        ctid.setToken(token);
        assertArrayEquals("id-data".getBytes(), api.getCtidInfo(ctid).getCtidData());
        ImageRequest image = new ImageRequest();
        image.setToken(token);
        image.setImage("face".getBytes());
        // The unsecured image answer is the SM3 hash of the token bytes followed by the image
        // bytes: token length plus 4 bytes in all.
        byte[] bound = Arrays.copyOf(token, token.length + 4);
        System.arraycopy("face".getBytes(), 0, bound, token.length, 4);
        assertArrayEquals(new JSecApi().getHashData("SM3", bound), api.getUnsecImageInfo(image).getImageData());
        SecImageRequest secImage = new SecImageRequest();
        secImage.setToken(token);
        assertArrayEquals("photo".getBytes(), api.getSecImageInfo(secImage).getImageData());
        PinRequest pin = new PinRequest();
        pin.setToken(token);
        assertEquals(5, api.getPinInfo(pin).getResultCode());
        assertEquals(0, api.finishTA());
        // The two-argument initTA opens the trusted app again after finishTA.
        assertEquals(0, api.initTA(1, 64));
        assertEquals(0, api.finishTA());
        assertEquals(0, api.delete().getResultCode());
    }

    @Test
    public void walletRefusesWhatItCannotAnswer() throws Exception {
        StandInWalletService.bind(application);
        WalletCtidAPI api = new WalletCtidAPI(application);
        // Only the token needs offMain; after it the binding is in place.
        TokenResult token = offMain(() -> token(api));
        CtidRequest ctid = new CtidRequest();
        ctid.setToken(token.getToken());
        // Result codes: 3 for a trusted app not open or already open, 5 with no credential held, 4
        // for a token the wallet did not issue, 6 for an empty download, and 1001 for an
        // incomplete token request.
        assertEquals("trusted app not open", 3, api.getCtidInfo(ctid).getResultCode());
        assertEquals(0, api.initTA());
        assertEquals("already open", 3, api.initTA());
        assertEquals("no credential", 5, api.getCtidInfo(ctid).getResultCode());
        ImageRequest image = new ImageRequest();
        image.setImage("face".getBytes());
        image.setToken(new byte[32]);
        assertEquals("unknown token", 4, api.getUnsecImageInfo(image).getResultCode());
        assertEquals(6, api.download(new DownloadRequest()).getResultCode());
        assertEquals("incomplete token request", 1001, api.getToken(new TokenRequest()).getResultCode());
    }

    /** A wallet whose version package is the given content; installed where the system binds the wallet. */
    private WalletCtidService answeringVersion(String content) {
        StandInWalletService wallet = new StandInWalletService() {
            @Override
            public Result getCapturePhotoCtrlVersion(Request request) {
                // A null content gives a Result with no data, which getVersion must turn into
                // null.
                return new Result(content == null ? null : "{\"capturePhotoCtrlVersion\":\"" + content + "\"}");
            }
        };
        // The action and package must match the intent the wallet is bound with, or the binding
        // will not reach this overridden wallet.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.wallet.ctid.service.VERIFY_CTID").setPackage("com.huawei.wallet"),
                new ComponentName("com.huawei.wallet", StandInWalletService.class.getName()), wallet);
        return new WalletCtidService(application);
    }

    @Test
    public void theVersionIsReadWholeAndNoAnswerLeavesTheTrustedAppClosed() throws Exception {
        FactorsEnc enc = new FactorsEnc.Builder().setContent(new byte[1]).verImage().build();
        char[] text = new char[128];
        Arrays.fill(text, 'A');
        // The prefix 00000080 is hex for 128, followed by 128 bytes of 0x41. All 256 hex digits
        // must decode, giving 128 'A' characters.
        StringBuilder hex = new StringBuilder("00000080");
        for (int i = 0; i < 128; i++) {
            hex.append("41");
        }
        assertEquals(new String(text), offMain(() -> answeringVersion(hex.toString()).getVersion(enc)));

        WalletCtidService service = answeringVersion(null);
        assertNull(offMain(() -> service.getVersion(enc)));
        // initTa succeeding again shows that the unanswered version call left the trusted app
        // closed.
        assertTrue("the trusted app opens again", offMain(service::initTa));
    }

    @Test
    public void aMainThreadCallBeforeTheBindingIsRefusedNotHeld() {
        StandInWalletService.bind(application);
        WalletCtidAPI api = new WalletCtidAPI(application);
        // Before the main looper delivers the binding, a main-thread call returns 1001 at once
        // instead of blocking. A single idle completes the binding.
        assertEquals(1001, api.initTA());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, api.initTA());
    }

    @Test
    public void unboundWalletGivesParamsError() throws Exception {
        // With the wallet's action unbindable, calls end with 1001 instead of waiting forever.
        shadowOf(application).declareActionUnbindable("com.huawei.wallet.ctid.service.VERIFY_CTID");
        WalletCtidAPI api = new WalletCtidAPI(application);
        assertEquals(1001, (int) offMain(api::initTA));
        assertEquals(1001, offMain(() -> token(api)).getResultCode());
    }
}
