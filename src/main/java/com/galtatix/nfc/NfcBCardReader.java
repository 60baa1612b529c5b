/*
 * Talks to an NFC-B card over one connection. It sends fixed command APDUs in order, checks the
 * two status bytes that end each reply, and builds a 44-byte base record from the card's
 * application data, serial and two 16-byte fields. With withChallenge set, it derives a challenge
 * through JSecApi from that record and keys taken from the credential buffer. It then sends the
 * challenge among four random ones and writes the protected answer into the output. Results go
 * back through caller-owned arrays, and the int return is 0 or a code naming the failed step.
 */
package com.galtatix.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import com.example.javasecapi.JSecApi;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class NfcBCardReader {
    static final byte[] selectAppApdu = {};
    static final byte[] selectFileApdu = {0x1D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08};
    static final byte[] selectDfApdu = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x60, 0x02};
    static final byte[] readDnApdu = {(byte) 0x80, (byte) 0xB0, 0x00, 0x00, 0x20};
    static final byte[] readSnApdu = {0x00, 0x36, 0x00, 0x00, 0x08};
    static final byte[] challengeApdu = {0x00, (byte) 0x88, 0x00, 0x52, 0x0A, (byte) 0xF0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static String[][] techLists;
    public static IntentFilter[] intentFilters = null;

    static {
        // If building the filter throws, the exception is dropped and intentFilters stays null.
        try {
            techLists = new String[][]{
                    new String[]{
                            IsoDep.class.getName()
                    },
                    new String[]{
                            NfcV.class.getName()
                    },
                    new String[]{
                            NfcF.class.getName()
                    }
            };
            IntentFilter filter = new IntentFilter(NfcAdapter.
                    ACTION_TECH_DISCOVERED, "*/*");
            intentFilters = new IntentFilter[]{
                    filter
            };

        } catch (Exception ignored) {
        }
    }

    /**
     * Return codes: 9 no NfcB support, 1 connect failure, 2 select, 3 serial read, 4 dn read, 6
     * challenge derivation, 7 real challenge exchange, 8 answer protection.
     */
    public static int readNfcBCard(final Tag tag, final short randomLength, byte[] cRandom,
                                   short versionLength, byte[] version, short ctidLength, byte[] ctid, short[] baseDataLength,
                                   byte[] baseData, short[] outputLength, byte[] output, boolean withChallenge) {

        byte dn[] = new byte[16];
        byte mn[] = new byte[16], SN[] = new byte[8], appData[] = new byte[4];

        byte[] cardAnswer = new byte[8];

        byte[] basicData = new byte[44];

        byte permKey[] = new byte[32], timeKey[] = new byte[32];
        byte ver[] = new byte[2];
        byte challenge[] = new byte[8];
        byte protectedAnswer[] = new byte[32];

        JSecApi api = new JSecApi();

        NfcB nfcB = NfcB.get(tag);
        if (nfcB == null) {
            return 9;
        }
        try {
            nfcB.connect();

            // Takes the four application-data bytes the tag reported in its ATQB.
            System.arraycopy(nfcB.getApplicationData(), 0, appData, 0, 4);
            try {
                // Neither this reply nor an I/O error here is checked; reading continues either
                // way.
                byte[] response = nfcB.transceive(selectFileApdu);
            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
            }

            try {
                byte[] response = nfcB.transceive(selectDfApdu);
                // The reply must start with status 0x90 0x00, so at least 2 bytes are required.
                if (response.length < 2) {
                    return 2;
                }
                if ((0xff & response[0]) != 0x90 || response[1] != 0) {
                    return 2;
                }
            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
                return 2;
            }

            try {
                byte[] response = nfcB.transceive(readSnApdu);
                // Eight serial bytes followed by the two status bytes, hence 10 bytes minimum.
                if (response.length < 10) {
                    return 3;
                }
                if ((0xff & response[8]) != 0x90 || response[9] != 0) {
                    return 3;
                }
                System.arraycopy(response, 0, SN, 0, 8);
            } catch (IOException e) {
                System.out.println("readSN Transceive failed!");
                e.printStackTrace();
                return 3;
            }

            try {
                byte[] response = nfcB.transceive(readDnApdu);
                // 32 data bytes (dn then mn) and the status bytes at indices 32 and 33.
                if (response.length < 34) {
                    return 4;
                }
                if ((0xff & response[32]) != 0x90 || response[33] != 0) {
                    return 4;
                }
                System.arraycopy(response, 0, dn, 0, 16);
                System.arraycopy(response, 16, mn, 0, 16);

            } catch (IOException e) {
                System.out.println("readDNMN Transceive failed!");
                e.printStackTrace();
                return 4;
            }

            // Layout: appData 0-3, SN 4-11, dn 12-27, mn 28-43. CardAuthenticator.hashDn relies on
            // the dn offset.
            System.arraycopy(appData, 0, baseData, 0, 4);
            System.arraycopy(SN, 0, baseData, 4, 8);
            System.arraycopy(dn, 0, baseData, 12, 16);
            System.arraycopy(mn, 0, baseData, 28, 16);
            baseDataLength[0] = 44;

            // 要取字典了
            if (withChallenge) {
                System.arraycopy(baseData, 0, basicData, 0, 44);

                // ctid must hold at least 211 bytes: permKey comes from 147-178 and timeKey from
                // 179-210.
                System.arraycopy(ctid, 147, permKey, 0, 32);
                System.arraycopy(ctid, 179, timeKey, 0, 32);
                System.arraycopy(version, 0, ver, 0, 2);

                // The challenge array passed last is what is sent to the card below; any nonzero
                // result stops with 6.
                int errorCode = api.RiCalc(basicData, permKey, timeKey, ver, challenge);
                if (errorCode != 0) {
                    return 6;
                }
                Random random = new SecureRandom();
                // Each value is 0-127. Byte 0 modulo 5 picks the real slot, for example 42 gives
                // slot 2. Bytes 1-32 supply the four 8-byte decoys.
                byte[] randomBytes33 = new byte[33];
                for (int i = 0; i < 33; i++) {
                    randomBytes33[i] = (byte) random.nextInt(128);
                }

                // the real challenge is sent at a random position among decoy challenges
                byte realLabel = (byte) (randomBytes33[0] % 5);
                byte[] decoy = new byte[8];
                int index = 0;
                // Five sends in total. index advances only on decoy slots, so it reaches 3 at
                // most: decoy 0 uses bytes 1-8 and decoy 3 uses bytes 25-32.
                for (byte label = 0; label < 5; label++) {
                    if (label == realLabel) {
                        try {
                            // challengeApdu is static and edited in place. Bytes 7-14 keep
                            // whatever challenge was written last.
                            System.arraycopy(challenge, 0, challengeApdu, 7, 8);
                            byte[] response = nfcB.transceive(challengeApdu);
                            // Only the real reply is checked. Its 8 answer bytes are followed by
                            // the status bytes.
                            if (response.length < 10) {
                                return 7;
                            }
                            if ((0xff & response[8]) != 0x90 || response[9] != 0) {
                                return 7;
                            }
                            System.arraycopy(response, 0, cardAnswer, 0, 8);
                        } catch (IOException e) {
                            System.out.println("challenge Transceive failed!");
                            e.printStackTrace();

                            return 7;
                        }
                    } else {
                        System.arraycopy(randomBytes33, index * 8 + 0 + 1, decoy, 0, 8);
                        ++index;
                        try {
                            System.arraycopy(decoy, 0, challengeApdu, 7, 8);
                            // Decoy replies and their I/O errors are ignored.
                            byte[] response = nfcB.transceive(challengeApdu);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                errorCode = api.ProtectRiResp(cRandom, challenge, cardAnswer, protectedAnswer);
                if (errorCode != 0) {
                    return 8;
                }
                // The output layout is random 16, version 2 and protected answer 32, which is 50
                // bytes. outputLength is added to rather than set, so it reads 50 only if the
                // caller zeroed it first.
                System.arraycopy(cRandom, 0, output, 0, 16);
                outputLength[0] += 16;
                System.arraycopy(version, 0, output, 16, 2);
                outputLength[0] += 2;
                System.arraycopy(protectedAnswer, 0, output, 18, 32);
                outputLength[0] += 32;
            }

            // Without the challenge, output and outputLength are left untouched.
            return 0;
        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
            e.printStackTrace();
            return 1;
        }
    }
}
