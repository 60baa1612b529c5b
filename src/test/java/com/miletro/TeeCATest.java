package com.miletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miletro.teeidentify.TeeCA;
import com.miletro.teeidentify_lib.beans.CTIDEnc;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

import org.junit.Test;

import java.util.Arrays;

public class TeeCATest {
    private static FactorsEnc factors(byte[] content) {
        return new FactorsEnc.Builder().setContent(content).ctidInfo().build();
    }

    @Test
    public void trustedAppAnswersFromItsInputsWhileOpen() {
        TeeCA tee = new TeeCA("/data/ctid");
        assertEquals(0, tee.init_ta());
        try {
            // init_ta answers 0 when it opens and 2 while already open. fini_ta answers 0 when
            // open and 1 when not.
            assertEquals("already open", 2, tee.init_ta());
            CTIDEnc first = tee.get_ctid_sec_info(factors(new byte[]{1}));
            assertTrue(first.transform().isSuccessful());
            // Each secured answer is 32 bytes here and changes with the content it is given.
            assertEquals(32, first.length);
            assertFalse(Arrays.equals(first.content, tee.get_ctid_sec_info(factors(new byte[]{2})).content));
            assertTrue(tee.getPinSecInfo(factors(new byte[]{1})).transform().isSuccessful());
            assertTrue(tee.get_unsec_image_sec_info(factors(new byte[]{1}), new byte[16], 16).transform().isSuccessful());
            // An 8-byte input gives an answer of length 16, and the unsecured authentication
            // answer has length 64.
            assertEquals(16, tee.get_image_sec_info(1, 8, new byte[8], 8).length());
            assertNotEquals(tee.get_authentication_sec_info(1, 32, new byte[8], 8), tee.get_authentication_sec_info(2, 32, new byte[8], 8));
            assertEquals(64, tee.get_unsec_authentication_sec_info("123456".getBytes(), 32, new byte[8], 8).length());
            assertEquals("00000013" + "303430302E303030312E303130312E30303031", tee.get_version_info(factors(null)));
        } finally {
            // Closing in finally runs even when an assertion fails, and it must still answer 0.
            assertEquals(0, tee.fini_ta());
        }
    }

    @Test
    public void closedTrustedAppRefuses() {
        TeeCA tee = new TeeCA("/data/ctid");
        assertEquals(1, tee.fini_ta());
        assertFalse(tee.get_ctid_sec_info(factors(new byte[]{1})).transform().isSuccessful());
        // A closed trusted app gives no version, where an open one gives the length-prefixed hex
        // form.
        assertNull(tee.get_version_info(factors(null)));
    }
}
