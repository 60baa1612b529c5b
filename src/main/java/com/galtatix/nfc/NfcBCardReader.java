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

    public static int readNfcBCard(final Tag tag, final short cardModel, byte[] riResp,
                                   short count, byte[] peer, short rospodsURL, byte[] rospodKey, short[] outCount,
                                   byte[] returnKey, short[] returnModel, byte[] returnID, boolean flag) {

        byte UID[] = new byte[16];
        byte CODE[] = new byte[16], SN[] = new byte[8], physicsData[] = new byte[4];

        byte[] randomBytes = new byte[8];

        byte[] dnStuff = new byte[44];

        byte permKey[] = new byte[32], timeKey[] = new byte[32];
        byte rKey[] = new byte[2];
        byte rnd[] = new byte[8];
        byte ms[] = new byte[32];

        JSecApi api = new JSecApi();

        NfcB cardInfo = NfcB.get(tag);
        if (cardInfo == null) {
            return 9;
        }
        try {
            cardInfo.connect();

            System.arraycopy(cardInfo.getApplicationData(), 0, physicsData, 0, 4);
            try {
                byte[] response = cardInfo.transceive(selectFileApdu);
            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
            }

            try {
                byte[] response = cardInfo.transceive(selectDfApdu);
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
                byte[] response = cardInfo.transceive(readSnApdu);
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
                byte[] response = cardInfo.transceive(readDnApdu);
                if (response.length < 34) {
                    return 4;
                }
                if ((0xff & response[32]) != 0x90 || response[33] != 0) {
                    return 4;
                }
                System.arraycopy(response, 0, UID, 0, 16);
                System.arraycopy(response, 16, CODE, 0, 16);

            } catch (IOException e) {
                System.out.println("readDNMN Transceive failed!");
                e.printStackTrace();
                return 4;
            }

            System.arraycopy(physicsData, 0, returnKey, 0, 4);
            System.arraycopy(SN, 0, returnKey, 4, 8);
            System.arraycopy(UID, 0, returnKey, 12, 16);
            System.arraycopy(CODE, 0, returnKey, 28, 16);
            outCount[0] = 44;

            // 要取字典了
            if (flag) {
                System.arraycopy(returnKey, 0, dnStuff, 0, 44);

                System.arraycopy(rospodKey, 147, permKey, 0, 32);
                System.arraycopy(rospodKey, 179, timeKey, 0, 32);
                System.arraycopy(peer, 0, rKey, 0, 2);

                int errorCode = -1;
                errorCode = api.RiCalc(dnStuff, permKey, timeKey, rKey, rnd);
                if (errorCode != 0) {
                    return 6;
                }
                Random random = new SecureRandom();
                byte[] randomBytes33 = new byte[33];
                for (int i = 0; i < 33; i++) {
                    randomBytes33[i] = (byte) random.nextInt(128);
                }

                // the real challenge is sent at a random position among decoy challenges
                byte realLabel = (byte) (randomBytes33[0] % 5);
                byte[] apdu = new byte[8];
                int index = 0;
                for (byte label = 0; label < 5; label++) {
                    if (label == realLabel) {
                        try {
                            System.arraycopy(rnd, 0, challengeApdu, 7, 8);
                            byte[] response = cardInfo.transceive(challengeApdu);
                            if (response.length < 10) {
                                return 7;
                            }
                            if ((0xff & response[8]) != 0x90 || response[9] != 0) {
                                return 7;
                            }
                            System.arraycopy(response, 0, randomBytes, 0, 8);
                        } catch (IOException e) {
                            System.out.println("challenge Transceive failed!");
                            e.printStackTrace();

                            return 7;
                        }
                    } else {
                        System.arraycopy(randomBytes33, index * 8 + 0 + 1, apdu, 0, 8);
                        ++index;
                        try {
                            System.arraycopy(apdu, 0, challengeApdu, 7, 8);
                            byte[] response = cardInfo.transceive(challengeApdu);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                errorCode = api.ProtectRiResp(riResp, rnd, randomBytes, ms);
                if (errorCode != 0) {
                    return 8;
                }
                System.arraycopy(riResp, 0, returnID, 0, 16);
                returnModel[0] += 16;
                System.arraycopy(peer, 0, returnID, 16, 2);
                returnModel[0] += 2;
                System.arraycopy(ms, 0, returnID, 18, 32);
                returnModel[0] += 32;
            }

            return 0;
        } catch (IOException e) {
            System.out.println("Error communicating with card: " + e.toString());
            e.printStackTrace();
            return 1;
        }
    }
}
