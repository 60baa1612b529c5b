package cn.galtatix.identify;

import java.util.Arrays;

/**
 * Takes the card's two challenge keys (ek, then ik) out of a CTID credential, which holds them at
 * 147 and 179 as the map file does.
 */
public class AntiDisturb {

    public byte[] AntiDisturbance(byte[] ctid, byte version) {
        // Always returns 64 bytes, from 147 through 210. A shorter ctid is padded with zeros.
        return Arrays.copyOfRange(ctid, 147, 211);
    }
}
