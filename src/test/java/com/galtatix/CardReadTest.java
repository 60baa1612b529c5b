package com.galtatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.brilavex.verprocess.standin.StandInPlatform;
import com.example.javasecapi.JSecApi;
import com.galtatix.nfc.CardAuthenticator;
import com.galtatix.nfc.CardResult;
import com.galtatix.nfc.HexUtils;
import com.galtatix.teeregctid.RetDataDownload;
import com.galtatix.teeregctid.TeeRegClient;
import com.galtatix.teeregctid.bean.InPara;
import com.galtatix.teeregctid.bean.RegInitPara;
import com.galtatix.teeregctid.bean.RetData;
import com.galtatix.teeregctid.bean.RetDataReg;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lz.nfc.handler.ReadNfcHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardReadTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final StandInIdCard card = new StandInIdCard();
    private final byte[] signedRandom = StandInPlatform.signed("0123456789abcdef01".getBytes());

    /** What the readers seal for the platform: basic data, random, scheme and the protected card answer. */
    private String idText(byte[] basic, byte[] protectedPart) {
        // Hex basic data, the 16-character random, the "01" scheme, then the hex protected part.
        return HexUtils.toHexString(basic) + "0123456789abcdef" + "01" + HexUtils.toHexString(protectedPart);
    }

    private byte[] protectedAnswer() {
        byte[] challenge = new byte[8];
        byte[] sealed = new byte[32];
        // The two key inputs are 32-byte slices of the map file, bytes 147 to 179 and 179 to 211.
        JSecApi.RiCalc(card.basicData(), Arrays.copyOfRange(card.mapFile, 147, 179), Arrays.copyOfRange(card.mapFile, 179, 211), "01".getBytes(), challenge);
        JSecApi.ProtectRiResp("0123456789abcdef".getBytes(), challenge, card.answer(challenge), sealed);
        // 50 bytes: the 18 bytes of random and scheme, then the 32 sealed bytes.
        byte[] all = new byte[50];
        System.arraycopy("0123456789abcdef01".getBytes(), 0, all, 0, 18);
        System.arraycopy(sealed, 0, all, 18, 32);
        return all;
    }

    private static String opened(byte[] data, int from) {
        // Everything from `from` on is Base64 of a blob sealed for the platform.
        return new String(StandInPlatform.open(Base64.decode(Arrays.copyOfRange(data, from, data.length), 0)));
    }

    @Test
    public void authenticatorReadsCardAndSealsItsAnswer() {
        CardResult result = new CardAuthenticator(activity).authenticateTag(StandInNfc.tag(card), (short) signedRandom.length,
                signedRandom, (short) 285, card.mapFile, 1);
        assertEquals(0, (int) result.getCode());
        // The first 285 bytes come back zeroed, and the sealed text follows them.
        assertArrayEquals(new byte[285], Arrays.copyOf(result.getData(), 285));
        assertEquals(idText(card.basicData(), protectedAnswer()), opened(result.getData(), 285));
    }

    @Test
    public void authenticatorRefusesUnsignedRandomAndLostCard() {
        byte[] forged = signedRandom.clone();
        // Changing one byte breaks the signature.
        forged[0] = '9';
        assertEquals(3, (int) new CardAuthenticator(activity).authenticateTag(StandInNfc.tag(card), (short) forged.length,
                forged, (short) 285, card.mapFile, 1).getCode());
        // A card taken away mid-read gives code 1.
        card.present = false;
        assertEquals(1, (int) new CardAuthenticator(activity).authenticateTag(StandInNfc.tag(card), (short) signedRandom.length,
                signedRandom, (short) 285, card.mapFile, 0).getCode());
    }

    private TeeRegClient client() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return new TeeRegClient(new RegInitPara(activity, new ReadNfcHandler(activity)));
    }

    @Test
    public void teeClientReadsRegistersAndDownloads() {
        TeeRegClient client = client();
        RetData read = client.readIdCard(StandInNfc.discovered(card));
        // 80 is the code for a completed read.
        assertEquals(80, read.code);
        assertArrayEquals(card.basicData(), read.dnData);

        InPara in = new InPara();
        in.photo = "jpeg".getBytes();
        in.password = "123456".getBytes();
        in.tel = "13800000000";
        RetDataReg reg = client.register(in);
        assertEquals(0, reg.code);
        JsonObject sent = JsonParser.parseString(reg.jsonData).getAsJsonObject();
        // session_id is 32 characters.
        assertEquals(32, sent.get("session_id").getAsString().length());
        JsonObject info = JsonParser.parseString(new String(StandInPlatform.open(
                Base64.decode(sent.get("enc_info").getAsString(), 0)))).getAsJsonObject();
        assertEquals("123456", info.get("password").getAsString());
        assertEquals(Base64.encodeToString(card.basicData(), Base64.NO_WRAP), info.get("dn").getAsString());
        byte[] dictionary = Base64.decode(info.get("challenge_dic").getAsString(), 0);
        // each entry: the challenge, then the card's answer to it
        assertArrayEquals(card.answer(Arrays.copyOfRange(dictionary, 16 * 5, 16 * 5 + 8)), Arrays.copyOfRange(dictionary, 16 * 5 + 8, 16 * 6));

        RetDataDownload download = client.download(signedRandom.length, signedRandom);
        assertEquals(0, download.code);
        // Download has no card answer, so its protected part is 50 zero bytes.
        assertEquals(idText(card.basicData(), new byte[50]), opened(download.idData, 285));
        assertEquals("0500.0001.0101.0003", client.getVersion());
    }

    @Test
    public void teeClientReportsWhatStopsTheRead() {
        TeeRegClient client = client();
        // An intent without a tag gives 101.
        assertEquals(101, client.readIdCard(new Intent(Intent.ACTION_VIEW)).code);
        card.present = false;
        RetData lost = client.readIdCard(StandInNfc.discovered(card));
        assertEquals(1, lost.code);
        assertEquals("3", lost.msg);
        // Registering after a failed read gives 1.
        assertEquals(1, client.register(new InPara()).code);
    }
}
