package com.rendavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.rendavan.activity.DownLoadId2Copy2Activity;
import com.rendavan.activity.ShowCode2Activity;
import com.sensetime.liveness.silent.SilentLivenessActivity;
import com.sensetime.liveness.silent.SilentLivenessImageHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.widgets.MyEditView;

/** Downloading one's CTID credential at the QR-code gateway, then showing one's own identity code. */
@RunWith(RobolectricTestRunner.class)
public class CredentialTest {
    private ReplacementServer server;
    /** The forms opened; destroyed after each test, so that none stays subscribed to the next test's events. */
    private final List<ActivityController<DownLoadId2Copy2Activity>> forms = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ReplacementServer.start();
        // The phone set here is what the download saves under "ctid".
        SPUtils.getInstance().put("phone", "13700001111");
    }

    @After
    public void tearDown() {
        server.stop();
        for (ActivityController<DownLoadId2Copy2Activity> form : forms) {
            form.destroy();
        }
    }

    private DownLoadId2Copy2Activity form() {
        // The controller is kept, not just the activity, so tearDown can destroy it.
        forms.add(Robolectric.buildActivity(DownLoadId2Copy2Activity.class).setup());
        return forms.get(forms.size() - 1).get();
    }

    /**
     * This polls up to 3000 rounds of 5 ms, about 15 s, idling the main looper each round.
     * getNextStartedActivity removes what it returns, so intents for other pages are dropped. fail
     * throws, so the null return is never reached.
     */
    public static Intent next(Activity from, Class<?> page) throws Exception {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(page.getName())) {
                return intent;
            }
            Thread.sleep(5);
        }
        fail("no " + page.getSimpleName());
        return null;
    }

    /** Types the PIN on the PIN page that the download opens, and confirms it. */
    static void typePin(Activity from, String digits) throws Exception {
        ShowActivity pinPage = Robolectric.buildActivity(ShowActivity.class, next(from, ShowActivity.class)).setup().get();
        // This runs tasks posted up to a second ahead before any digit is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyEditView pin = (MyEditView) pinPage.findViewById(com.miletro.teeidentify_lib.R.id.pincode);
        for (char digit : digits.toCharArray()) {
            // The view takes one character per key input, so the PIN goes in digit by digit.
            pin.onKeyInput("" + digit);
        }
        // The typed digits are applied before the confirm button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pinPage.findViewById(com.miletro.teeidentify_lib.R.id.i_know).performClick();
    }

    /** Fills the form for the named person and passes the liveness step; returns the form. */
    private DownLoadId2Copy2Activity fillAndShowFace(String name) throws Exception {
        DownLoadId2Copy2Activity form = form();
        ((EditText) form.findViewById(R.id.et_realName)).setText(name);
        ((EditText) form.findViewById(R.id.et_sfzh)).setText(ReplacementServer.PERSON_ID);
        ((TextView) form.findViewById(R.id.et_startDate)).setText("2015.03.01");
        ((TextView) form.findViewById(R.id.et_endDate)).setText("2035.03.01");
        form.findViewById(R.id.btn_next).performClick();
        Intent liveness = next(form, SilentLivenessActivity.class);
        // The liveness check, its SDK past its licence check, hands back the face.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // This is an 80×80 JPEG at quality 90. The face rect 10..70 is a 60×60 area inside it.
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        SilentLivenessImageHolder.setImageData(jpeg.toByteArray(), new Rect(10, 10, 70, 70));
        // The result carries null data, so the face reaches the form only through
        // SilentLivenessImageHolder.
        shadowOf(form).receiveResult(liveness, 100, null);
        return form;
    }

    /** Downloads the test person's credential through the form; returns the code page it opens. */
    private Intent download() throws Exception {
        DownLoadId2Copy2Activity form = fillAndShowFace(ReplacementServer.PERSON_NAME);
        typePin(form, "24681357");
        return next(form, ShowCode2Activity.class);
    }

    @Test
    public void downloadsTheCredential() throws Exception {
        download();
        // This is the first key of the server's credentials, which after one download is the only
        // one.
        String number = server.credentials.keySet().iterator().next();
        assertEquals(ReplacementServer.PERSON_ID, server.credentials.get(number).get("idnum").getAsString());
        // The number is masked as its first 3 characters, "***", then everything from index 29,
        // uppercased. A 32-character number shows 3 + 3 + 3 characters.
        assertEquals(number.substring(0, 3).toUpperCase() + "***" + number.substring(29).toUpperCase(), SPUtils.getInstance().getString("ctidNum"));
        // The end date typed as "2035.03.01" is stored without dots.
        assertEquals("20350301", SPUtils.getInstance().getString("ctidDate"));
        assertEquals("13700001111", SPUtils.getInstance().getString("ctid"));
        assertTrue(!SPUtils.getInstance().getString("ctidInfo").isEmpty());
    }

    @Test
    public void showsOnesOwnIdentityCode() throws Exception {
        ShowCode2Activity code = Robolectric.buildActivity(ShowCode2Activity.class, download()).setup().get();
        // ctidPid is set only once the code page's request is answered, so the checks wait for it.
        for (int i = 0; i < 3000 && SPUtils.getInstance().getString("ctidPid").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(SPUtils.getInstance().getString("ctidNum"), ((TextView) code.findViewById(R.id.text_ctid_1)).getText().toString());
        String pid = SPUtils.getInstance().getString("ctidPid");
        // The gateway keeps the first 8 and characters 14–16 of the ID, masking 6 and the last
        // one. For an 18-digit ID that is 8 + 6 + 3 + 1 characters.
        assertEquals(ReplacementServer.PERSON_ID.substring(0, 8) + "******" + ReplacementServer.PERSON_ID.substring(14, 17) + "*",
                server.people.get(pid).get("idnum").getAsString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_showCode)).getDrawable()).getBitmap();
        assertEquals("the code, drawn square", shown.getWidth(), shown.getHeight());
    }

    @Test
    public void aRejectedCodeRequestClearsTheCredential() throws Exception {
        Intent codePage = download();
        // With no credential on the server, the code request is refused.
        server.credentials.clear();
        ShowCode2Activity code = Robolectric.buildActivity(ShowCode2Activity.class, codePage).setup().get();
        next(code, DownLoadId2Copy2Activity.class);
        // The refusal sends the page back to the form and empties the stored credential.
        assertEquals("", SPUtils.getInstance().getString("ctidInfo"));
    }


    @Test
    public void aRefusalOffersARetryAndAStoredCredentialGoesStraightToTheCode() throws Exception {
        // A name other than PERSON_NAME makes the gateway refuse.
        DownLoadId2Copy2Activity form = fillAndShowFace("李四");
        typePin(form, "24681357");
        // An empty action just reads the dialog the refusal already showed.
        String refusal = AccountTest.alert(() -> { });
        assertTrue(refusal, refusal.contains("authApplyRetainData"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Retry reopens the PIN page rather than the form.
        next(form, ShowActivity.class);

        download();
        // With a credential stored, a fresh form opens the code page with nothing typed.
        DownLoadId2Copy2Activity again = form();
        next(again, ShowCode2Activity.class);
    }
}
