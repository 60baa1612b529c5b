package com.brilavex.verprocess.standin;

import android.nfc.INfcTag;
import android.nfc.TransceiveResult;

import com.example.javasecapi.JSecApi;

import java.util.Arrays;

/**
 * Stand-in for a second-generation ID card on NFC-B, as the NFC service behind android.nfc.Tag sees it.
 * It holds a test person's card data and answers the commands that the readers send: ATTRIB, SELECT of
 * DF 6002, READ SN (8 bytes), READ BINARY of the DN block (32 bytes) and the challenge (8 bytes in, the
 * first 8 bytes of SM3(card key, challenge) out). Reads before the SELECT answer 6986, unknown files 6A82,
 * wrong lengths 6700, unknown instructions 6D00; a card taken away loses the tag.
 */
public class StandInIdCard extends INfcTag.Default {
    public final byte[] applicationData = {0x00, 0x00, 0x00, 0x00};
    public final byte[] protocolInfo = {0x00, 0x71, 0x71};
    public final byte[] serialNumber = bytes(8, 0x31);
    /** DN (16 bytes) followed by MN (16 bytes). */
    public final byte[] dnBlock = bytes(32, 0x51);
    public final byte[] key = bytes(32, 0x7A);
    /** The person's map file (.wz) as the platform issues it: 285 bytes, the two challenge keys at 147 and 179. */
    public final byte[] mapFile = bytes(285, 0x11);
    public boolean present = true;
    private boolean selected;

    private static byte[] bytes(int length, int first) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (first + i * 7);
        }
        return data;
    }

    /** The card's 44-byte basic data: application data, serial number, DN block. */
    public byte[] basicData() {
        byte[] data = new byte[44];
        System.arraycopy(applicationData, 0, data, 0, 4);
        System.arraycopy(serialNumber, 0, data, 4, 8);
        System.arraycopy(dnBlock, 0, data, 12, 32);
        return data;
    }

    /** What the card answers to a challenge. */
    public byte[] answer(byte[] challenge) {
        return Arrays.copyOf(new JSecApi().getHashData("SM3", concat(key, challenge)), 8);
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] apdu, boolean raw) {
        if (!present) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, respond(apdu));
    }

    private byte[] respond(byte[] apdu) {
        if (apdu.length == 9 && apdu[0] == 0x1D) {
            return status(0x9000);
        }
        if (apdu.length < 5) {
            return status(0x6700);
        }
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                selected = apdu.length == 7 && apdu[5] == 0x60 && apdu[6] == 0x02;
                return status(selected ? 0x9000 : 0x6A82);
            case 0x36:
                return read(apdu, serialNumber);
            case 0xB0:
                return read(apdu, dnBlock);
            case 0x88:
                if (!selected) {
                    return status(0x6986);
                }
                if (apdu.length != 15 || apdu[4] != 0x0A) {
                    return status(0x6700);
                }
                return concat(answer(Arrays.copyOfRange(apdu, 7, 15)), status(0x9000));
            default:
                return status(0x6D00);
        }
    }

    private byte[] read(byte[] apdu, byte[] data) {
        if (!selected) {
            return status(0x6986);
        }
        if (apdu.length != 5 || (apdu[4] & 0xFF) != data.length) {
            return status(0x6700);
        }
        return concat(data, status(0x9000));
    }

    private static byte[] status(int word) {
        return new byte[]{(byte) (word >> 8), (byte) word};
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Override
    public boolean isPresent(int handle) {
        return present;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
