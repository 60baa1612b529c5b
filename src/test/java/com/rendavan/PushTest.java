package com.rendavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.verprocess.R;
import com.brilavex.verprocess.standin.ReplacementServer;
import com.google.gson.JsonObject;
import com.rendavan.activity.CodeVerifyActivity;
import com.rendavan.activity.ShowCodeActivity;
import com.rendavan.activity.ShowCodeResultActivity;
import com.rendavan.activity.ShowCodeResultRecordActivity;
import com.rendavan.activity.SweepCodeActivity;
import com.rendavan.bean.ShowResultBean;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/** The code shown for the push server, its pushed result, and the record lists. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start();
        // realNamed keys the server's names by this same login number.
        app.getSharedPreferences("UserInfo", 0).edit().putString("loginName", "13700001111").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void realNamed() {
        JsonObject name = new JsonObject();
        name.addProperty("idname", ReplacementServer.PERSON_NAME);
        name.addProperty("idnum", ReplacementServer.PERSON_ID);
        // Without this record the user counts as unverified, as the second test shows.
        server.names.put("13700001111", name);
    }

    /**
     * A click on a view that ButterKnife binds. Its listener takes no click until the main looper has run the
     * re-enable it posted at the last one, which a test's end may have dropped, so the click comes after it.
     */
    static void click(Activity page, int id) throws Exception {
        // The flag is static (set on null), so one click anywhere blocks every bound view until it
        // is reset.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        page.findViewById(id).performClick();
    }

    private ActivityController<ShowCodeActivity> codePage;

    /** The code page, from CodeVerifyActivity as the system starts it, once its socket is open and its code drawn. */
    private ShowCodeActivity showCode() throws Exception {
        CodeVerifyActivity start = Robolectric.buildActivity(CodeVerifyActivity.class).setup().get();
        click(start, R.id.iv_code_question);
        // The help click opens a dialog and starts no page.
        assertNotNull("the help bubble", ShadowDialog.getLatestDialog());
        click(start, R.id.iv_sweep);
        // getNextStartedActivity removes the scanner's intent, so the next call sees the code
        // page's.
        assertEquals(SweepCodeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        click(start, R.id.iv_code);
        codePage = Robolectric.buildActivity(ShowCodeActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        ShowCodeActivity code = codePage.get();
        ImageView drawn = (ImageView) code.findViewById(R.id.iv_showCode);
        // This polls up to 3000 rounds of 5 ms until the code is drawn.
        for (int i = 0; i < 3000 && drawn.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("the code, drawn once the socket opened", drawn.getDrawable());
        return code;
    }

    /** The other phone's check of the shown code number, with the face it took. */
    private String otherPhoneVerifies(String picture) {
        HttpParams params = HttpParams.createSweepCodeResult(app);
        // The token is the one code the server has issued.
        params.setToken(server.pushCodes.keySet().iterator().next());
        // An empty picture is used where a failed check is wanted.
        params.setPicture(picture);
        return HttpVer.sweepVerify(app, params);
    }

    private ShowCodeResultActivity pushed(ShowCodeActivity code) throws Exception {
        // peek leaves the intent in place for getNextStartedActivity below.
        for (int i = 0; i < 3000 && shadowOf(code).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return Robolectric.buildActivity(ShowCodeResultActivity.class, shadowOf(code).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theOtherPhonesCheckIsPushedToTheCodePage() throws Exception {
        realNamed();
        ShowCodeActivity code = showCode();
        // The user looks away from the page and comes back before the other phone's check arrives.
        codePage.pause().stop();
        // NO_WRAP keeps line breaks out of the Base64 picture.
        otherPhoneVerifies(Base64.encodeToString(ScanTest.jpeg(), Base64.NO_WRAP));
        codePage.restart().start().resume();
        ShowCodeResultActivity result = pushed(code);
        assertEquals("*三", ((TextView) result.findViewById(R.id.tv_showcode_name)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.tv_showcode_result)).getText().toString().contains("认证通过"));
        assertTrue(((TextView) result.findViewById(R.id.tv_showcode_time)).getText().length() > 0);
    }

    @Test
    public void anUnverifiedUsersCodeIsAnsweredWithItsMessage() throws Exception {
        ShowCodeActivity code = showCode();
        otherPhoneVerifies("");
        ShowCodeResultActivity result = pushed(code);
        assertEquals("该用户未实名认证", ShadowToast.getTextOfLatestToast());
        // With an unverified user, the result page only toasts the message and finishes.
        assertTrue(result.isFinishing());
    }

    @Test
    public void theScanRecordsListTheChecksOfOnesCode() throws Exception {
        ShowCodeResultRecordActivity empty = Robolectric.buildActivity(ShowCodeResultRecordActivity.class).setup().get();
        ListView scans = (ListView) empty.findViewById(R.id.lv_cerList);
        for (int i = 0; i < 3000 && scans.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // With no records, the list holds one row whose name carries the message.
        assertEquals("该用户下暂无认证记录", ((ShowResultBean) scans.getAdapter().getItem(0)).getIdname());

        realNamed();
        showCode();
        // A check that fails is still recorded, as the single row below shows.
        otherPhoneVerifies("");
        ShowCodeResultRecordActivity records = Robolectric.buildActivity(ShowCodeResultRecordActivity.class).setup().get();
        scans = (ListView) records.findViewById(R.id.lv_cerList);
        for (int i = 0; i < 3000 && scans.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, scans.getAdapter().getCount());
        assertEquals("*三", ((ShowResultBean) scans.getAdapter().getItem(0)).getIdname());
        assertEquals("认证不通过", ((ShowResultBean) scans.getAdapter().getItem(0)).getAuthresult());
    }
}
