package com.brilavex.verprocess.standin;

import com.example.sdtverify.sdtVerify;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the platform's private side: it signs with stubs/platform/sign.key and opens envelopes sealed
 * to the settings' encipherment certificate with stubs/platform/encipher.key, through the sdtVerify engine.
 */
public class StandInPlatform {
    private static final String KEYS = new File("stubs/platform").getAbsolutePath();

    public static synchronized byte[] sign(byte[] data) {
        byte[] signature = new byte[128];
        int[] length = new int[1];
        sdtVerify.setEnvPath(KEYS);
        check(sdtVerify.getSign("SM2", data, data.length, signature, length));
        return Arrays.copyOf(signature, length[0]);
    }

    /** The data followed by its signature, as the platform hands out a signed random. */
    public static byte[] signed(byte[] data) {
        return StandInIdCard.concat(data, sign(data));
    }

    public static synchronized byte[] open(byte[] envelope) {
        byte[] plain = new byte[envelope.length];
        int[] length = new int[1];
        sdtVerify.setEnvPath(KEYS);
        check(sdtVerify.decEnvelop("SM4_ECB", envelope, envelope.length, plain, length));
        return Arrays.copyOf(plain, length[0]);
    }

    private static void check(int result) {
        if (result != 0) {
            throw new IllegalStateException("platform engine error " + result);
        }
    }
}
