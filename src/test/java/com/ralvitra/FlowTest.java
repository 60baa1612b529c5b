package com.ralvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.brilavex.verprocess.wxapi.WXPayEntryActivity;
import com.ralvitra.liveness.sample.process.ProcessService;
import com.ralvitra.liveness.sample.process.RealNameActivity;
import com.blankj.utilcode.util.SPUtils;
import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.google.gson.JsonObject;
import com.ralvitra.liveness.sample.process.NFCActivity;
import com.ralvitra.liveness.sample.process.RzmActivity;
import com.ralvitra.liveness.sample.process.SampleLivenessActivity;
import com.rendavan.AccountTest;
import com.rendavan.activity.InternetVerActivity;
import com.rendavan.activity.RecordActivity;
import com.rendavan.bean.CerListBean;
import com.rendavan.activity.SettingActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velratix.bean.UserInfoValues;
import com.velratix.bean.Values;
import com.rendavan.activity.SilentLivenessOldActivity;
import com.ralvitra.liveness.sample.process.CameraActivity;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.rendavan.activity.MainFatherAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The verification flow that the server's process definitions drive, step by step. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ProcessService> service;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the pages' checks for camera and storage access pass without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ReplacementServer.start();
        // The login name is the key under which the server keeps this user's verified name.
        app.getSharedPreferences("UserInfo", 0).edit().putString("loginName", "13700001111").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // The paid answer is set statically, so it is reset here to keep a paid state from
        // reaching the next test.
        PayTask.answerPaidForTest(false);
        if (service != null) {
            // Destroying the service lets its receiver go before the next test.
            service.destroy();
        }
    }

    /** Waits for the page that the flow opens next, and shows it. */
    private <T extends Activity> T next(Class<T> page) throws Exception {
        // Up to 3000 rounds of 5 ms, about 15 seconds, before the test fails.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The process service is created once, as soon as the app first asks for it, so the
            // flow's background steps run.
            if (service == null) {
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null) {
                    service = Robolectric.buildService(ProcessService.class, started).create().startCommand(0, 1);
                }
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Started pages of other classes are taken off the queue and dropped; only the
            // requested page is built.
            if (intent != null && intent.getComponent().getClassName().equals(page.getName())) {
                return Robolectric.buildActivity(page, intent).setup().get();
            }
            Thread.sleep(5);
        }
        fail("no " + page.getSimpleName());
        // Never reached, since fail throws, but the method still needs a return.
        return null;
    }

    private static String text(Activity page, int id) throws Exception {
        // Waits up to about 15 seconds for the view to be filled. A view never filled gives an
        // empty string.
        for (int i = 0; i < 3000 && ((TextView) page.findViewById(id)).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The real-name flow from the home screen, the form filled for the named person and sent; its payment page. */
    private WXPayEntryActivity payPage(String name) throws Exception {
        // The home screen's button starts the flow; the view argument is not needed, so null is
        // passed.
        Robolectric.buildActivity(MainFatherAcitvity.class).setup().get().nameVer(null);
        RealNameActivity realName = next(RealNameActivity.class);
        ((EditText) realName.findViewById(R.id.et_realName)).setText(name);
        ((EditText) realName.findViewById(R.id.et_sfzh)).setText(ReplacementServer.PERSON_ID);
        ((TextView) realName.findViewById(R.id.et_startDate)).setText("2015.03.01");
        ((TextView) realName.findViewById(R.id.et_endDate)).setText("2035.03.01");
        realName.BtnCerNext(null);
        WXPayEntryActivity pay = next(WXPayEntryActivity.class);
        assertEquals("0.01元", text(pay, R.id.tv_money));
        return pay;
    }

    @Test
    public void theRealNameFlowVerifiesPaysAndShowsTheResult() throws Exception {
        WXPayEntryActivity pay = payPage(ReplacementServer.PERSON_NAME);
        // Set before the click so the payment is answered as paid.
        PayTask.answerPaidForTest(true);
        pay.ZfbOnClick(null);
        InternetVerActivity result = next(InternetVerActivity.class);
        assertEquals("认证成功", text(result, R.id.tv_cer_result));
        // The shown name keeps only its last character, with the first replaced by "*".
        assertEquals("*三", text(result, R.id.tv_result_name));
        assertEquals(ReplacementServer.PERSON_NAME, server.names.get("13700001111").get("idname").getAsString());
        // The records page (started as the system would) lists the verification.
        ListView list = (ListView) Robolectric.buildActivity(RecordActivity.class).setup().get().findViewById(R.id.lv_cerList);
        // The records list gets its adapter only after the server answers.
        for (int i = 0; i < 3000 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("认证通过", ((CerListBean) list.getAdapter().getItem(0)).getYzResult());
        // The page's touch listener leaves a drag to the list, which scrolls.
        assertFalse(shadowOf(list).getOnTouchListener().onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0)));
    }

    @Test
    public void theFaceStepTellsWhyDetectionEnded() throws Exception {
        SilentLivenessOldActivity face = Robolectric.buildActivity(SilentLivenessOldActivity.class).setup().get();
        // The listener is private, so it is reached by reflection to report the end of detection
        // directly.
        Field field = SilentLivenessOldActivity.class.getDeclaredField("mLivenessListener");
        field.setAccessible(true);
        ((OnLivenessListener) field.get(face)).onDetectOver(ResultCode.STID_E_LICENSE_INVALID, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(face.getString(R.string.txt_error_license), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidOrderStaysAtPaymentAndBackReturnsToTheForm() throws Exception {
        WXPayEntryActivity pay = payPage(ReplacementServer.PERSON_NAME);
        // Without answerPaidForTest(true), the reset state from tearDown answers the order as
        // unpaid.
        pay.ZfbOnClick(null);
        for (int i = 0; i < 3000 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!pay.isFinishing());
        pay.findViewById(R.id.btn_back).performClick();
        next(RealNameActivity.class);
    }

    @Test
    public void aRefusedVerdictCannotBePaidFor() throws Exception {
        // A name that does not match the person's number is refused by the server before payment.
        WXPayEntryActivity pay = payPage("李四");
        assertEquals("身份信息不符", server.records.get(0).get("message").getAsString());
        assertEquals("fail", UserInfoValues.verResult);
        assertEquals("请先完成认证", AccountTest.alert(() -> pay.ZfbOnClick(null)));
    }

    @Test
    public void weChatPayIsConfirmedOnlyForAnOrderWeChatReportsPaid() throws Exception {
        WXPayEntryActivity pay = payPage(ReplacementServer.PERSON_NAME);
        // Cleared so the loop below waits for the number of the order this click creates.
        ProcessValues.tradeNo = "";
        pay.WxOnClick(null);
        for (int i = 0; i < 3000 && ProcessValues.tradeNo.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(server.orders.containsKey(ProcessValues.tradeNo));
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // errCode 0 from the client alone is not enough; the order must also be reported paid on
        // the server's side.
        assertEquals("订单未支付", AccountTest.alert(() -> pay.onResp(paid)));
        server.weChatPaid.add(ProcessValues.tradeNo);
        pay.onResp(paid);
        next(InternetVerActivity.class);
    }

    @Test
    public void theFormChecksItsFieldsAndFollowsItsMode() throws Exception {
        // An empty step mode gives the full form, with dates.
        Values.realNameStep = "";
        ProcessValues.sendData_realName = "";
        RealNameActivity form = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // The checks run in this order: empty fields, then the id number, then the start date,
        // then the date order.
        assertEquals("请将信息输入完整", AccountTest.alert(() -> form.BtnCerNext(null)));
        ((EditText) form.findViewById(R.id.et_realName)).setText(ReplacementServer.PERSON_NAME);
        ((EditText) form.findViewById(R.id.et_sfzh)).setText("110101199001011238");
        assertEquals("身份证号码不合法,请检查", AccountTest.alert(() -> form.BtnCerNext(null)));
        ((EditText) form.findViewById(R.id.et_sfzh)).setText(ReplacementServer.PERSON_ID);
        assertEquals("请填写开始日期", AccountTest.alert(() -> form.BtnCerNext(null)));
        ((TextView) form.findViewById(R.id.et_startDate)).setText("2035.03.01");
        ((TextView) form.findViewById(R.id.et_endDate)).setText("2015.03.01");
        assertEquals("结束日期必须大于开始日期", AccountTest.alert(() -> form.BtnCerNext(null)));
        ((TextView) form.findViewById(R.id.et_startDate)).setText("2015.03.01");
        ((TextView) form.findViewById(R.id.et_endDate)).setText("2035.03.01");
        ((EditText) form.findViewById(R.id.et_sfzh)).setText("110101900101123");
        form.BtnCerNext(null);
        assertTrue("a 15-digit number is taken", form.isFinishing());
        assertEquals(ReplacementServer.PERSON_ID, ProcessValues.idNum);

        // In "twounedit" mode the dates are hidden, the name cannot be typed but comes from OCR,
        // and two fields are enough.
        Values.realNameStep = "twounedit";
        RealNameActivity twoFields = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        assertEquals(View.GONE, twoFields.findViewById(R.id.lin_startDate).getVisibility());
        assertTrue(!twoFields.findViewById(R.id.et_realName).isEnabled());
        assertEquals(View.VISIBLE, twoFields.findViewById(R.id.ocr_realName).getVisibility());
        ((EditText) twoFields.findViewById(R.id.et_realName)).setText(ReplacementServer.PERSON_NAME);
        ((EditText) twoFields.findViewById(R.id.et_sfzh)).setText(ReplacementServer.PERSON_ID);
        twoFields.BtnCerNext(null);
        assertTrue("no dates asked", twoFields.isFinishing());
    }

    @Test
    public void theSettingsNameCheckStartsTheFlowForAnUnverifiedUser() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup().get().nameVerify();
        next(RealNameActivity.class);
    }

    /** A preview frame of the camera's size in NV21 with something in front of it: dark on the left, light on the right. */
    static byte[] frame(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane and a quarter-size interleaved chroma plane. A 640 by
        // 480 preview gives 307200 plus 153600, 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 is neutral, so the picture is grey: luma 40 on the left half and 220 on the
        // right.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            Arrays.fill(nv21, y * size.width, y * size.width + size.width / 2, (byte) 40);
            Arrays.fill(nv21, y * size.width + size.width / 2, (y + 1) * size.width, (byte) 220);
        }
        return nv21;
    }

    /** Checks that a picture is that frame. */
    static void assertFrame(BufferedImage picture, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(size.width, picture.getWidth());
        assertEquals(size.height, picture.getHeight());
        // The low byte of getRGB is blue. A tolerance of 6 allows for rounding in the conversion
        // from luma.
        assertEquals(40, picture.getRGB(size.width / 4, size.height / 2) & 0xFF, 6);
        assertEquals(220, picture.getRGB(size.width * 3 / 4, size.height / 2) & 0xFF, 6);
    }

    /** A JPEG picture, as a camera gives it. */
    static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A solid 64 by 64 picture at quality 90; its content does not matter to the flow.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    @Test
    public void theFaceFlowTakesTheOcrFieldsTheFaceAndThePhoto() throws Exception {
        Robolectric.buildActivity(MainFatherAcitvity.class).setup().get().faceVer(null);
        RealNameActivity realName = next(RealNameActivity.class);
        realName.btnOcr(null);
        Intent capture = shadowOf(realName).getNextStartedActivity();
        // 272 is the card type the OCR capture page is started with.
        assertEquals(272, capture.getIntExtra("card_type", 0));
        // What the capture page's OCR of the card's front and back leaves for the form.
        ProcessValues.idName = ReplacementServer.PERSON_NAME;
        ProcessValues.idNum = ReplacementServer.PERSON_ID;
        // The values are set before the result arrives because the form reads them when the
        // capture page returns.
        shadowOf(realName).receiveResult(capture, 0, new Intent().putExtra("ocrResult", "ok"));
        realName.btnOcrBack(null);
        ProcessValues.startDate = "2020.01.01";
        ProcessValues.endDate = "长期";
        shadowOf(realName).receiveResult(shadowOf(realName).getNextStartedActivity(), 0, new Intent().putExtra("ocrResult", "ok"));
        assertEquals(ReplacementServer.PERSON_ID, ((EditText) realName.findViewById(R.id.et_sfzh)).getText().toString());
        realName.BtnCerNext(null);

        SilentLivenessOldActivity face = next(SilentLivenessOldActivity.class);
        Field field = SilentLivenessOldActivity.class.getDeclaredField("mLivenessListener");
        field.setAccessible(true);
        OnLivenessListener listener = (OnLivenessListener) field.get(face);
        listener.onInitialized();
        // The face rectangle lies inside the 64 by 64 picture.
        listener.onDetectOver(ResultCode.OK, jpeg(), Collections.singletonList(jpeg()), new Rect(8, 8, 56, 56));

        CameraActivity camera = next(CameraActivity.class);
        camera.findViewById(R.id.btn_Shoot).performClick();
        Intent shot = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The shot is written where the page reads it before the result is delivered.
        Files.write(new File(Environment.getExternalStorageDirectory(), "image/temp.jpg").toPath(), jpeg());
        // The page as the system makes it again for the shot's result, after it let the app go.
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class, camera.getIntent()).setup().get();
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
        again.findViewById(R.id.btn_next).performClick();
        InternetVerActivity result = next(InternetVerActivity.class);
        assertEquals("认证成功", text(result, R.id.tv_cer_result));
        // Three checks are recorded on the server for this flow.
        assertEquals(3, server.records.size());
        // The parameters logged for the checks name no one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PeopleCheck")) {
            assertFalse(item.msg, item.msg.contains("setAppid:") && item.msg.contains(ReplacementServer.PERSON_ID));
        }
        service.destroy();
        assertTrue("the service lets its receiver go", shadowOf(app).getReceiversForIntent(new Intent(ProcessValues.action_front)).isEmpty());
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
    }

    /** The test person's credential (stored as the download leaves it) and its files under CTID/, with auth code 24681357. */
    private void holdCredential() throws Exception {
        JsonObject person = new JsonObject();
        person.addProperty("idnum", ReplacementServer.PERSON_ID);
        person.addProperty("idname", ReplacementServer.PERSON_NAME);
        // Stored under ctidInfo as the download would leave it.
        SPUtils.getInstance().put("ctidInfo", server.credential(person));
        // The auth code is 8 characters, as the code step demands.
        server.authCodes.put(ReplacementServer.PERSON_ID, "24681357");
        File folder = new File(Environment.getExternalStorageDirectory(), "CTID");
        folder.mkdirs();
        // Both the map file and the .IDX file must exist under CTID/ for the code step to run.
        String wz = ReplacementServer.mapFileName();
        Files.write(new File(folder, wz).toPath(), ReplacementServer.credentialFile(wz));
        String idx = ReplacementServer.PERSON_ID + ".IDX";
        Files.write(new File(folder, idx).toPath(), ReplacementServer.credentialFile(idx));
    }

    /** Waits, as a user would, for the stream number and random that the step fetches as it opens. */
    private static void awaitRandom() throws Exception {
        // The caller clears randomData first; otherwise the wait returns at once on an earlier
        // value.
        for (int i = 0; i < 3000 && ProcessValues.randomData.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The NFC step, with the host's reader on, once it has its stream number. */
    private NFCActivity nfcStep() throws Exception {
        // Both the NFC feature and an enabled adapter are needed before the NFC step will read a
        // card.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Robolectric.buildActivity(MainFatherAcitvity.class).setup().get().NfcVer(null);
        ProcessValues.randomData = "";
        NFCActivity nfc = next(NFCActivity.class);
        awaitRandom();
        return nfc;
    }

    private void tap(StandInIdCard card) {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(StandInNfc.tag(card));
    }

    @Test
    public void theNfcFlowTakesTheCardTheAuthCodeAndTheFace() throws Exception {
        holdCredential();
        nfcStep();
        // Cleared again so the wait below is for the code step's own random.
        ProcessValues.randomData = "";
        tap(new StandInIdCard());
        RzmActivity rzm = next(RzmActivity.class);
        awaitRandom();
        ((EditText) rzm.findViewById(R.id.et_yzm)).setText("24681357");
        rzm.BtnNext(null);
        SampleLivenessActivity face = next(SampleLivenessActivity.class);
        Camera camera = Camera.open();
        // One preview frame with a subject in front of it is enough for the face step to finish.
        face.onPreviewFrame(frame(camera), camera);
        InternetVerActivity result = next(InternetVerActivity.class);
        assertEquals("认证成功", text(result, R.id.tv_cer_result));
        assertEquals(3, server.records.size());
        // The last picture sent to the server must be the frame just given to the camera.
        assertFrame(server.pictures.get(server.pictures.size() - 1), camera);
    }

    @Test
    public void theNfcStepTellsAMissingCredentialOrCard() throws Exception {
        nfcStep();
        // With no credential held, the tap is answered as invalid parameters.
        assertEquals("参数无效或参数为空", AccountTest.alert(() -> tap(new StandInIdCard())));
        holdCredential();
        StandInIdCard away = new StandInIdCard();
        // A card that is not present gives a read failure.
        away.present = false;
        assertEquals("读卡失败", AccountTest.alert(() -> tap(away)));
        // With the server down, the tap is answered as a failed connection.
        server.stop();
        assertEquals("连接失败,请检查服务器和网络", AccountTest.alert(() -> tap(new StandInIdCard())));
    }

    @Test
    public void theCodeStepNeedsTheCredentialFilesAndEightCharacters() throws Exception {
        ProcessValues.sendData_yzm = "";
        Robolectric.buildActivity(RzmActivity.class).setup();
        // Without the credential files the code step asks for the credential to be downloaded
        // first.
        assertEquals("请先到设置中下载网证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        holdCredential();
        RzmActivity rzm = Robolectric.buildActivity(RzmActivity.class).setup().get();
        ((EditText) rzm.findViewById(R.id.et_yzm)).setText("2468135");
        // Seven characters are refused; the code must have exactly eight.
        assertEquals("验证码位数不正确,请填写八位验证码", AccountTest.alert(() -> rzm.BtnNext(null)));
    }
}
