package cn.miletro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;
import android.widget.TextView;

import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.brilavex.verprocess.standin.StandInPlatform;
import com.brilavex.verprocess.standin.StandInWalletService;
import com.example.javasecapi.JSecApi;
import com.galtatix.nfc.HexUtils;
import com.huawei.wallet.idcard.service.DownloadRequest;
import com.miletro.teeidentify_lib.R;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.identify.TeeIdentifier;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.ShowImageActivity;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.shangtang_liveness.SilentLivenessActivity;
import cn.miletro.teeidentify_lib.ui.widgets.MyEditView;

/** Downloading the CTID credential into the wallet: TeeIdentifier.identify as a host calls it, off the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInIdCard card = new StandInIdCard();
    private StandInWalletService wallet;
    private FutureTask<ResultData> identify;

    @Before
    public void setUp() {
        // NFC is present and on in every test, so the flow can reach its card-reading page.
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);
        wallet = StandInWalletService.bind(host.getApplication());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    private void startIdentify() {
        // identify blocks until the flow's pages answer, so it runs on its own thread, as a host
        // must call it.
        identify = new FutureTask<>(() -> new TeeIdentifier().identify(host));
        new Thread(identify).start();
    }

    /** The next page that the flow opens, and those it opens before it. */
    private Intent nextPage(Class<? extends Activity> page) throws Exception {
        // Skips pages of other classes and idles the main looper each round. Gives up after 2000
        // rounds, about 10 s.
        for (int i = 0; i < 2000; i++, idle()) {
            Intent intent = shadowOf(host).getNextStartedActivity();
            if (intent != null && page.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("no " + page.getSimpleName());
        return null;
    }

    private ShowActivity statusPage(String title) throws Exception {
        // Other status pages may come first. Each one is built so its title can be read.
        for (int i = 0; i < 20; i++) {
            ShowActivity page = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
            idle();
            TextView titleView = (TextView) page.findViewById(R.id.title2);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return page;
            }
        }
        fail("no page " + title);
        return null;
    }

    private ResultData result() throws Exception {
        // Waits about 10 s. If the call is still running, get then blocks until it ends.
        for (int i = 0; i < 2000 && !identify.isDone(); i++) {
            idle();
        }
        return identify.get();
    }

    private void readCard() throws Exception {
        // The card arrives as a tag-discovered intent.
        Robolectric.buildActivity(ReadIDCardActivity.class, nextPage(ReadIDCardActivity.class)).setup()
                .newIntent(StandInNfc.discovered(card));
    }

    /** The liveness check, its SDK past its licence check, reporting a real face. */
    private void realFace() throws Exception {
        SilentLivenessActivity liveness = Robolectric.buildActivity(SilentLivenessActivity.class, nextPage(SilentLivenessActivity.class)).create().get();
        // The listener is taken from the private field so the SDK's result can be reported
        // directly.
        Field field = SilentLivenessActivity.class.getDeclaredField("livenessListener");
        field.setAccessible(true);
        OnLivenessListener listener = (OnLivenessListener) field.get(liveness);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A valid 64×64 JPEG serves as both the image and the single frame.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Initialised first, as the SDK reports before a detection.
        listener.onInitialized();
        listener.onDetectOver(ResultCode.OK, jpeg.toByteArray(), Collections.singletonList(jpeg.toByteArray()), new Rect(8, 8, 56, 56));
    }

    @Test
    public void downloadsTheCredentialIntoTheWallet() throws Exception {
        startIdentify();
        readCard();
        realFace();
        statusPage("操作成功");
        assertEquals("0", result().resultCd);
        // Face path: authMode "0x02", a 32-byte photo hash and no PIN.
        assertEquals("0x02", wallet.credential.getAuthMode());
        assertEquals(32, wallet.credential.getPhotoData().length);
        assertNull(wallet.credential.getPinData());
        byte[] idData = wallet.credential.getIdVerifyData();
        // The sealed token follows the first 285 bytes of the ID verify data.
        String sealed = new String(StandInPlatform.open(Base64.decode(Arrays.copyOfRange(idData, 285, idData.length), 0)));
        assertTrue("the card read for the wallet's token", sealed.startsWith(HexUtils.toHexString(card.basicData())));
    }

    @Test
    public void aCredentialAlreadyInTheWalletIsNotDownloadedAgain() throws Exception {
        // An existing credential ends the flow at the exists page without reading a card.
        wallet.credential = new DownloadRequest();
        wallet.credential.setIdVerifyData("kept".getBytes());
        startIdentify();
        ShowActivity page = statusPage(host.getString(R.string.ctid_exists));
        assertNotNull(result());
        // The credential already there is not overwritten.
        assertArrayEquals("kept".getBytes(), wallet.credential.getIdVerifyData());
        assertEquals(host.getString(R.string.ctid_exists), ((TextView) page.findViewById(R.id.title2)).getText().toString());
    }

    @Test
    public void aRefusedDownloadOffersARetryAndAnUnopenedCredentialItsOpening() throws Exception {
        // The wallet refuses with 7, which the page shows as 服务器请求超时.
        wallet.downloadRefusal = 7;
        startIdentify();
        readCard();
        realFace();
        ShowActivity failed = statusPage("下载失败");
        assertEquals("服务器请求超时", ((TextView) failed.findViewById(R.id.desc)).getText().toString());
        result();
        // btn1 retries, and the retry checks the wallet again and opens a new page.
        failed.findViewById(R.id.btn1).performClick();
        assertNotNull("the retry checks the wallet again", nextPage(ShowActivity.class));

        // Refusal 121 gets the not-yet-opened message, and nothing is stored.
        wallet.downloadRefusal = 121;
        startIdentify();
        readCard();
        realFace();
        assertEquals("您尚未开通凭证，无法进行下载操作。", ((TextView) statusPage("下载失败").findViewById(R.id.desc)).getText().toString());
        assertNull(wallet.credential);
    }

    @Test
    public void withoutARealFaceThePinPathDownloads() throws Exception {
        startIdentify();
        readCard();
        // Without a licence the SDK stops at its check, so the step reports no real face.
        Robolectric.buildActivity(SilentLivenessActivity.class, nextPage(SilentLivenessActivity.class)).setup();
        ShowActivity message = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
        idle();
        // btn2 on the failure message chooses the PIN path.
        message.findViewById(R.id.btn2).performClick();
        ShowActivity pinPage = null;
        // Pages before the PIN page are skipped. The PIN page is the one with a pincode field.
        for (int i = 0; i < 20 && pinPage == null; i++) {
            ShowActivity page = Robolectric.buildActivity(ShowActivity.class, nextPage(ShowActivity.class)).setup().get();
            if (page.findViewById(R.id.pincode) != null) {
                pinPage = page;
            }
        }
        // Advances the main looper's clock by a second so the page's delayed tasks run before
        // typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyEditView pin = (MyEditView) pinPage.findViewById(R.id.pincode);
        for (char digit : "97531864".toCharArray()) {
            pin.onKeyInput("" + digit);
        }
        idle();
        pinPage.findViewById(R.id.i_know).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", result().resultCd);
        // PIN path: authMode "0x03", with the PIN itself stored.
        assertEquals("0x03", wallet.credential.getAuthMode());
        assertArrayEquals("97531864".getBytes(), wallet.credential.getPinData());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theTeeCameraHandsFramesToTheWalletUntilItSeesAFace() throws Exception {
        startIdentify();
        readCard();
        // Waits only for the liveness page to open. The TEE camera page is built directly below.
        nextPage(SilentLivenessActivity.class);
        // The TEE camera as the face step: its frames go to the wallet's trusted app.
        ShowImageActivity camera = Robolectric.buildActivity(ShowImageActivity.class).setup().get();
        TextureView texture = (TextureView) camera.findViewById(R.id.texture_view);
        // The surface's arrival starts the camera. Its controller's camera field is the frame
        // callback.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        Camera.PreviewCallback frames = (Camera.PreviewCallback) field(field(camera, "cameraController"), "camera");
        // A 480×640 NV21 frame is 307200 luma bytes plus half as many for chroma, 460800 in all.
        byte[] flat = new byte[480 * 640 * 3 / 2];
        byte[] face = flat.clone();
        // A fixed seed gives the same noisy frame on every run. The wallet takes it as a face, and
        // the zero frame it does not.
        new java.util.Random(7).nextBytes(face);
        // Up to 200 frames. The page must stay open through the first three blank ones.
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            frames.onPreviewFrame(i < 3 ? flat : face, null);
            idle();
            if (i < 3) {
                assertTrue("no face yet", !camera.isFinishing());
            }
        }
        assertTrue(camera.isFinishing());
        statusPage("操作成功");
        assertEquals("0", result().resultCd);
        // The photo data must be the SM3 of the session content followed by the face frame.
        byte[] bound = Arrays.copyOf(AppSession.getInstance().getContent(), AppSession.getInstance().getContent().length + face.length);
        System.arraycopy(face, 0, bound, bound.length - face.length, face.length);
        assertArrayEquals("the face the wallet sealed", new JSecApi().getHashData("SM3", bound), wallet.credential.getPhotoData());
    }
}
