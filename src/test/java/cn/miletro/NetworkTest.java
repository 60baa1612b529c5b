package cn.miletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.util.Base64;

import com.brilavex.verprocess.standin.ReplacementServer;
import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.galtatix.crypto.CryptoService;
import com.galtatix.nfc.CardAuthenticator;
import com.galtatix.nfc.CertificateConstants;
import com.galtatix.teeregctid.TeeRegClient;
import com.galtatix.teeregctid.bean.InPara;
import com.galtatix.teeregctid.bean.RegInitPara;
import com.lz.nfc.handler.ReadNfcHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import cn.miletro.api.model.SignResponse;
import cn.miletro.api.model.SignResult;
import cn.miletro.api.service.SignService;
import cn.miletro.net.model.bean.ApplyParams;
import cn.miletro.net.model.bean.ApplyResult;
import cn.miletro.net.model.bean.AuthToken;
import cn.miletro.net.model.bean.RequestParams;
import cn.miletro.net.model.bean.RequestResult;
import cn.miletro.net.model.bean.VcodeParams;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.net.task.ApplyTask;
import cn.miletro.net.task.OpenTask;
import cn.miletro.net.task.RequestTask;
import cn.miletro.net.task.VcodeSendTask;
import cn.miletro.net.task.VcodeVerifyTask;

/**
 * Each test runs the network tasks and the sign service against a replacement server started just
 * for that test.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final StandInIdCard card = new StandInIdCard();
    private ReplacementServer server;

    @Before
    public void startServer() throws IOException {
        // A fresh server per test keeps registrations, the opened set and the log empty at the
        // start of every test.
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends the registration JSON to the sign service as the signature bytes.
     */
    private SignResponse sign(String registration) {
        SignResult signResult = new SignResult();
        signResult.signature = registration.getBytes();
        return new SignService().sign(signResult);
    }

    @Test
    public void signSendsTheRegistration() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TeeRegClient client = new TeeRegClient(new RegInitPara(activity, new ReadNfcHandler(activity)));
        client.readIdCard(StandInNfc.discovered(card));
        InPara in = new InPara();
        in.photo = "jpeg".getBytes();
        in.password = "123456".getBytes();
        SignResponse response = sign(client.register(in).jsonData);
        assertTrue(response.resultDesc, response.isSuccess());
        // The server is new for this test, so the first registration is the only one.
        assertEquals("123456", server.registrations.values().iterator().next().get("password").getAsString());
    }

    @Test
    public void signReportsRefusalAndUnreachableServer() {
        // The server refuses this body with result code "1".
        SignResponse refused = sign("{\"session_id\":\"S1\",\"enc_info\":\"AAAA\"}");
        assertEquals("1", refused.resultCode);
        assertFalse(refused.isSuccess());
        // Once the server is down, the sign service reports "-1" with a description instead of
        // throwing.
        server.stop();
        SignResponse unreachable = sign("{}");
        assertEquals("-1", unreachable.resultCode);
        assertNotNull(unreachable.resultDesc);
    }

    private RequestResult applyAndRequest() throws IOException {
        ApplyParams apply = new ApplyParams();
        apply.organizeId = "00000001";
        apply.appId = "0001";
        // applyData encrypts the same organizeId and appId under the encipher certificate.
        apply.applyData = new CryptoService(activity).encryptToBase64("{\"organizeId\":\"00000001\",\"appId\":\"0001\"}".getBytes(),
                new CertificateConstants().getEncipherCertificate());
        ApplyResult applied = new ApplyTask(apply).execute();
        assertTrue(applied.resultDesc, applied.isSuccess());
        // The card reply is bound to this random from the apply step, which comes back as Base64.
        byte[] random = Base64.decode(applied.randomNumber, 0);
        byte[] idData = new CardAuthenticator(activity).authenticateTag(StandInNfc.tag(card), (short) random.length, random,
                (short) 285, card.mapFile, 1).getData();
        RequestParams request = new RequestParams();
        request.bizSerialNum = applied.bizSerialNum;
        request.authData = Base64.encodeToString(idData, Base64.NO_WRAP);
        RequestResult result = new RequestTask(request).execute();
        assertTrue(result.resultDesc, result.isSuccess());
        // Replaying the request with the same bizSerialNum must fail, because a serial number
        // serves only once.
        assertFalse("a business serial number serves once", new RequestTask(request).execute().isSuccess());
        return result;
    }

    @Test
    public void applyRequestOpenAndSmsCode() throws IOException {
        AuthToken token = new AuthToken(applyAndRequest().token);
        assertEquals("0000", new OpenTask(token).execute().code);
        assertTrue(server.opened.contains(token.toString()));

        VcodeParams params = new VcodeParams();
        params.phone = "13800138000";
        ApiResponse<String> sent = new VcodeSendTask(params, token).execute();
        assertEquals("0000", sent.code);
        assertEquals("138****8000", sent.result);
        // The server logs the SMS it sends, and the code is the last six characters of the latest
        // line.
        String line = server.log.get(server.log.size() - 1);
        // Picks a wrong code that always differs from the sent one.
        params.vcode = "000000".equals(line.substring(line.length() - 6)) ? "111111" : "000000";
        assertEquals("1001", new VcodeVerifyTask(params, token).execute().code);
        params.vcode = line.substring(line.length() - 6);
        ApiResponse<Object> verified = new VcodeVerifyTask(params, token).execute();
        assertEquals(verified.message, "0000", verified.code);
    }

    @Test
    public void unknownTokenIsRefused() throws IOException {
        // A token the server never issued is refused with "1001".
        ApiResponse<Object> response = new OpenTask(new AuthToken("not-issued")).execute();
        assertEquals("1001", response.code);
        assertEquals("token无效", response.message);
    }
}
