package com.lannenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.util.Base64;

import com.brilavex.verprocess.standin.StandInIdCard;
import com.brilavex.verprocess.standin.StandInNfc;
import com.brilavex.verprocess.standin.StandInPlatform;
import com.example.javasecapi.JSecApi;
import com.lannenex.entity.ResultModel;
import com.lannenex.impl.IDImpl;
import com.lannenex.impl.RZMImpl;
import com.quameto.nfcidcard.NfcIdentify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LannenexTest {
    private final StandInIdCard card = new StandInIdCard();
    private final byte[] signedRandom = StandInPlatform.signed("0123456789abcdef01".getBytes());

    /**
     * The map file must sit under CTID/ in external storage. Its name is the hex SM3 hash of the
     * first 16 bytes of the card's dnBlock, plus ".wz". The verification reports exactly this
     * path.
     */
    private String mapFilePath() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "CTID");
        dir.mkdirs();
        byte[] name = new JSecApi().getHashData("SM3", Arrays.copyOfRange(card.dnBlock, 0, 16));
        File file = new File(dir, NfcIdentify.ByteArrayToHexString(name) + ".wz");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(card.mapFile);
        }
        return file.getPath();
    }

    private static String opened(byte[] data) {
        // The first 285 bytes are the map file; the Base64 of the sealed text follows.
        return new String(StandInPlatform.open(Base64.decode(Arrays.copyOfRange(data, 285, data.length), 0)));
    }

    @Test
    public void idVerificationReadsCardWithItsMapFile() throws IOException {
        String path = mapFilePath();
        ResultModel result = new IDImpl().ID_YanZheng(StandInNfc.tag(card), (short) signedRandom.length, signedRandom, 1);
        assertEquals(0, (int) result.getStatus());
        assertEquals(path, result.getWZPath());
        assertArrayEquals(card.mapFile, Arrays.copyOf(result.getIDData(), 285));
        String sealed = opened(result.getIDData());
        // The sealed text starts with the hex of the card's basic data, then the 18-character
        // signed text. Together that is 106 characters, so the basic data is 44 bytes (88 hex
        // digits); 100 more characters follow.
        assertEquals(NfcIdentify.ByteArrayToHexString(card.basicData()) + "0123456789abcdef01", sealed.substring(0, 106));
        assertEquals(106 + 100, sealed.length());
    }

    @Test
    public void idVerificationWithoutMapFileOrSignature() {
        // Status 2 when no map file is on disk, and 3 once a byte of the signed random is changed.
        assertEquals(2, (int) new IDImpl().ID_YanZheng(StandInNfc.tag(card), (short) signedRandom.length, signedRandom, 1).getStatus());
        byte[] forged = signedRandom.clone();
        forged[20] ^= 1;
        assertEquals(3, (int) new IDImpl().ID_YanZheng(StandInNfc.tag(card), (short) forged.length, forged, 0).getStatus());
    }

    @Test
    public void authCodePacketSealsHashOfCodeAndRandom() {
        byte[] packet = new RZMImpl().RZM_ShuRu((short) signedRandom.length, signedRandom, "qr-code".getBytes());
        int length = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
        String hash = Base64.encodeToString(new JSecApi().getHashData("SM3", "qr-code".getBytes()), Base64.DEFAULT);
        // Only the first 16 of the 18 signed characters follow the code's hash, after the newline
        // Base64.DEFAULT adds.
        assertEquals(hash + "0123456789abcdef", new String(StandInPlatform.open(Base64.decode(Arrays.copyOfRange(packet, 2, 2 + length), 0))));
    }
}
