package cn.miletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.brilavex.verprocess.standin.StandInWalletService;
import com.miletro.teeidentify_lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.miletro.net.model.bean.CardInfo;
import cn.miletro.teeidentify_lib.ui.CTIDServiceFragment;
import cn.miletro.teeidentify_lib.ui.EmptyFragment;
import cn.miletro.teeidentify_lib.ui.ReadIDCardActivity;
import cn.miletro.teeidentify_lib.ui.ShowActivity;
import cn.miletro.teeidentify_lib.ui.StatusFragment;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

/** The CTID service home, as a host shows it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHomeTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private ShowActivity home;

    @Before
    public void showHome() {
        // The library tells the UI thread by its name, which is "main" on a device.
        Thread.currentThread().setName("main");
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // startFragment only records an intent on the host, and the page is built from that
        // intent.
        ShowActivity.startFragment(host, CTIDServiceFragment.class);
        home = Robolectric.buildActivity(ShowActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the page the click started, or null when it started none.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private void tickAgreement() {
        home.findViewById(R.id.iReadBox).performClick();
        // Lets work posted up to 300 ms after the tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theAgreementGatesBothButtons() {
        // Without the agreement ticked, open starts nothing and shows a toast.
        assertNull(click(R.id.open));
        assertEquals(home.getString(R.string.tip_read_agreement), ShadowToast.getTextOfLatestToast());
        assertNull(click(R.id.download));
        tickAgreement();
        // A second tick clears the box again.
        home.findViewById(R.id.iReadBox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull("unticked again", click(R.id.open));
    }

    @Test
    public void openStartsTheOpenFlowForTheHostsCard() {
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(true);
        CardInfo cardInfo = new CardInfo();
        cardInfo.oid = "T1";
        AppSession.getInstance().cardInfo = cardInfo;
        tickAgreement();
        assertEquals(ReadIDCardActivity.class.getName(), click(R.id.open).getComponent().getClassName());
        // Opening keeps the host's card info as it was set.
        assertEquals(cardInfo, AppSession.getInstance().cardInfo);
    }

    @Test
    public void downloadStartsTheDownloadFlow() {
        // Download reaches the status page only with the wallet service bound.
        StandInWalletService.bind(host.getApplication());
        tickAgreement();
        Intent status = click(R.id.download);
        // "@FRAGMENT" names the fragment that ShowActivity shows.
        assertEquals(StatusFragment.class.getName(), status.getStringExtra("@FRAGMENT"));
    }

    @Test
    public void servicesShowTheEmptyPageOnceForQuickClicks() {
        Intent first = click(R.id.btn1);
        assertEquals(EmptyFragment.class.getName(), first.getStringExtra("@FRAGMENT"));
        // The clock does not move between the clicks, so the second click falls inside the
        // throttle and starts nothing.
        assertNull("throttled", click(R.id.btn2));
    }
}
