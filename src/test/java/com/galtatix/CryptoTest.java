package com.galtatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.util.Base64;

import com.brilavex.verprocess.standin.StandInPlatform;
import com.galtatix.crypto.CryptoService;
import com.galtatix.crypto.PacketData;
import com.galtatix.crypto.PacketEncoder;
import com.galtatix.crypto.SignedPacketBuilder;
import com.galtatix.nfc.CertificateConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Robolectric supplies the Android classes, including android.util.Base64, that these checks run
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void envelopeOpensWithThePlatformKeyAndHashIsSm3() {
        CryptoService crypto = new CryptoService(activity);
        byte[] sealed = Base64.decode(crypto.encryptToBase64("身份数据".getBytes(), new CertificateConstants().getEncipherCertificate()), 0);
        assertEquals("身份数据", new String(StandInPlatform.open(sealed)));
        // GB/T 32905 example: SM3("abc")
        assertEquals("Zsfw9GLu7dnR8tRr3BDk4kFnxIdc8veiKX2gK49LqOA=", crypto.hashToBase64("abc".getBytes()));
    }

    @Test
    public void signatureChecksAgainstThePlatformCertificate() {
        CryptoService crypto = new CryptoService(activity);
        byte[] random = StandInPlatform.signed("0123456789abcdef01".getBytes());
        byte[] cert = new CertificateConstants().getSigningCertificate();
        // 0 means the signature matches the signing certificate. Flipping one bit of byte 3 must
        // give any other value.
        assertEquals(0, crypto.verifySignature(random, random.length, cert));
        random[3] ^= 1;
        assertNotEquals(0, crypto.verifySignature(random, random.length, cert));
    }

    @Test
    public void photoPacketCarriesHeaderAndSealedPayload() {
        PacketData data = new PacketData();
        data.payload = "photo".getBytes();
        Arrays.fill(data.header, (byte) 'h');
        Arrays.fill(data.digest, (byte) 'd');
        byte[] packet = new PacketEncoder(activity).buildPacket(data);
        // Packet layout: "CTID0001" in bytes 0 to 7, the digest from byte 48, and the sealed part
        // from byte 112 to the end. The sealed part holds the header bytes followed by the
        // payload.
        assertEquals("CTID0001", new String(packet, 0, 8));
        assertEquals('d', packet[48]);
        assertEquals("hhhhhhhhhhhhhhhhhhphoto", new String(StandInPlatform.open(Arrays.copyOfRange(packet, 112, packet.length))));
    }

    @Test
    public void signedPacketSealsHashOfPinAndIdentity() {
        // The 16 matches the length of the identity bytes.
        byte[] packet = new SignedPacketBuilder(activity).buildPacket(16, "0123456789ABCDEF".getBytes(), "123456".getBytes());
        // The first two bytes hold the body length, low byte first. A 300-byte body gives 0x2C
        // then 0x01.
        int length = (packet[0] & 0xFF) | (packet[1] & 0xFF) << 8;
        // The two length bytes in front and the two zero bytes at the end make the packet 4 bytes
        // longer than the body.
        assertEquals(packet.length - 4, length);
        byte[] sealed = Base64.decode(Arrays.copyOfRange(packet, 2, 2 + length), 0);
        // Base64.DEFAULT ends its text with a newline. The sealed text is therefore the hash's
        // Base64, a newline, then the identity.
        String hash = Base64.encodeToString(new CryptoService(activity).hashBytes("123456".getBytes()), Base64.DEFAULT);
        assertEquals(hash + "0123456789ABCDEF", new String(StandInPlatform.open(sealed)));
        assertArrayEquals(new byte[]{0, 0}, Arrays.copyOfRange(packet, packet.length - 2, packet.length));
    }
}
