/*
 * Reads an ID card over NFC type B and, when asked, builds protected response data from the card,
 * a local .wz file and SAM input. GetIDCardData connects to the tag and sends a fixed sequence of
 * commands. It collects the application data, the serial and two 16-byte DN/MN blocks into a
 * 44-byte record. With bMapCard set, it hashes the first block to name a .wz file, and readFile
 * loads that file into static fields. It then derives a statement through JSecApi and sends it
 * among four random decoy challenges. Every call rewrites the same static fields and the shared
 * challenge array.
 */
package com.quameto.nfcidcard;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Environment;

import com.example.javasecapi.JSecApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Random;

@SuppressLint("NewApi")
public class NfcIdentify {

    private static final boolean LOG = false; //调试用
    private static final boolean DEBUG_WZ = false; //调试用
    private static final boolean DEBUG_TZ = false; //调试用
    private static final boolean DEBUG_DN = false; //调试用
    /**
     * State shared with readFile: sMapCardName must be set before readFile builds SMapCardPath
     * from it, and readFile leaves the whole file in cMapCardData for GetIDCardData to copy from.
     */
    private static String SMapCardPath = null;
    private static byte[] cMapCardName = null;
    private static byte[] cMapCardData = null;
    private static String sMapCardName = null;
    /**
     * GetIDCardData sends selectCard, selectFile, readSN and readDNMN in that order, then
     * challenge five times with bytes 7 to 14 rewritten before each send.
     */
    static final byte[] findCard = new byte[]{0x05, 0x00, 0x00, };
    static final byte[] selectCard = new byte[]{0x1D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08 };
    static final byte[] selectFile = new byte[]{0x00, (byte) 0xa4, 0x00, 0x00, 0x02, 0x60, 0x02 };
    static final byte[] readDNMN = new byte[]{(byte) 0x80, (byte) 0xb0, 0x00, 0x00, 0x20 };
    static final byte[] readSN = new byte[]{0x00, 0x36, 0x00, 0x00, 0x08 };
    // 第7～14字节为challenge数据，发送前填入
    static final byte[] challenge = new byte[]{0x00, (byte) 0x88, 0x00, 0x52, (byte) 0x0A, (byte) 0xF0,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Set by writeLog on each call to that day's log file.
     */
    static String LogFilePath;
    static {
        // Assigns the two fields declared below; Java allows this forward assignment by simple
        // name, and since those declarations have no initializer these values stay. The try is
        // needed because IntentFilter's MIME-type constructor declares MalformedMimeTypeException.
        // TECHLISTS gives IsoDep, NfcV and NfcF as separate one-entry alternatives, and FILTERS
        // matches ACTION_TECH_DISCOVERED for any MIME type.
        try {
            TECHLISTS = new String[][]{{IsoDep.class.getName()}, {NfcV.class.getName()}, {NfcF.class.getName()}};
            FILTERS = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")};
        } catch (Exception e) {
            ;
        }

    }
    public static String[][] TECHLISTS;
    public static IntentFilter[] FILTERS;

    /**
     * Returns 0 on success, 9 if the tag has no NfcB, 1 if connect throws, 2 to 4 when select,
     * serial or DN/MN fails, 5 if the .wz file is missing, 6 or 8 when a JSecApi step fails and 7
     * when the real challenge fails. The caller's buffers need room for 44 bytes (sMapCardData),
     * 285 (cMapCardData) and 50 (cAllCardData). The parameter cMapCardData hides the static field
     * of that name, which is why the file data is reached as NfcIdentify.cMapCardData.
     */
    public static int GetIDCardData(Tag tag, short SAMRiLen, byte[] SAMRi, short protectMsgLen, byte[] protectMsg,
                                    String[] SmapCardPath, short[] cMapCardDataLen, byte[] cMapCardData, short[] sMapCardDataLen, byte[] sMapCardData, short[] cAllCardDataLen, byte[] cAllCardData, boolean bMapCard) {


        int retRi = 0;
        JSecApi secapi = new JSecApi();
        byte[] dnMN1 = new byte[16];
        byte[] dnMN2 = new byte[16];
        byte[] sn = new byte[8];
        byte[] applicationInfo = new byte[4];
        byte[] preRi = new byte[44];
        byte[] RI = new byte[32];
        byte[] LS = new byte[32];
        byte[] IdCardIPIN = new byte[2];
        byte[] statement = new byte[8];
        byte[] statementRiRet = new byte[32];

        // A tag without NfcB returns 9 here, before the try, so the finally never tries to close a
        // null object.
        NfcB nfcB = NfcB.get(tag);

        if (nfcB == null)
            return 9;

        try {
            nfcB.connect();

            // The first four bytes of the type B application data become the first field of the
            // 44-byte record, so at least four must be present.
            byte[] applicationByte = nfcB.getApplicationData();
            System.arraycopy(applicationByte, 0, applicationInfo, 0, 4);

            //sendSelectDFCmd
            try {
                // A failure here is only printed; the flow goes on, and the selectFile status
                // check decides.
                nfcB.transceive(selectCard);
            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
            }

            //selectFile
            try {
                byte[] respSelectFileCmd = nfcB.transceive(selectFile);

                // The status is taken from the first two reply bytes and must be 0x90 then 0x00; a
                // shorter reply or any other status gives 2.
                if (respSelectFileCmd.length < 2) {
                    return 2;

                } else {
                    int sw1 = 0xff & respSelectFileCmd[0];
                    short sw2 = respSelectFileCmd[1];
                    if ((sw1 != 0x90) || (sw2 != 0)) {
                        return 2;
                    }
                }

            } catch (IOException e) {
                System.out.println("selectFile Transceive failed!");
                e.printStackTrace();
                return 2;
            }


            //readSN
            try {
                byte[] respReadSN = nfcB.transceive(readSN);

                // The reply carries eight serial bytes and then the status at offsets 8 and 9, so
                // fewer than 10 bytes gives 3.
                if (respReadSN.length < 10) {
                    return 3;
                } else {
                    int sw1 = 0xff & respReadSN[8];
                    short sw2 = respReadSN[9];
                    if ((sw1 != 0x90) || (sw2 != 0)) {
                        return 3;
                    }
                    System.arraycopy(respReadSN, 0, sn, 0, 8);
                }
            } catch (IOException e) {
                System.out.println("readSN Transceive failed!");
                e.printStackTrace();
                return 3;
            }

            //readDNMN
            try {
                byte[] respReadDNMN = nfcB.transceive(readDNMN);

                // The 32 data bytes split into dnMN1 (0 to 15) and dnMN2 (16 to 31), with the
                // status at 32 and 33.
                if (respReadDNMN.length < 34) {
                    return 4;
                } else {
                    int sw1 = 0xff & respReadDNMN[32];
                    short sw2 = respReadDNMN[33];
                    if ((sw1 != 0x90) || (sw2 != 0)) {
                        return 4;
                    }
                    System.arraycopy(respReadDNMN, 0, dnMN1, 0, 16);
                    System.arraycopy(respReadDNMN, 16, dnMN2, 0, 16);
                }
            } catch (IOException e) {
                System.out.println("readDNMN Transceive failed!");
                e.printStackTrace();
                return 4;
            }

            // Record layout: application info at 0 to 3, serial at 4 to 11, dnMN1 at 12 to 27,
            // dnMN2 at 28 to 43. It is filled even when bMapCard is false, and then the method
            // skips to the final return 0 after the tag is closed.
            System.arraycopy(applicationInfo, 0, sMapCardData, 0, 4);
            System.arraycopy(sn, 0, sMapCardData, 4, 8);
            System.arraycopy(dnMN1, 0, sMapCardData, 12, 16);
            System.arraycopy(dnMN2, 0, sMapCardData, 28, 16);
            sMapCardDataLen[0] = 44;

            if (bMapCard) {
                try {
                    // The SM3 digest of dnMN1, turned into uppercase hex, becomes sMapCardName,
                    // which readFile uses as the .wz file name.
                    cMapCardName = secapi.getHashData("SM3", dnMN1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sMapCardName = ByteArrayToHexString(cMapCardName);

                try {
                    // cMapCardDataLen reports the whole file length, but only the first 285 bytes
                    // go into the caller's buffer. A missing file returns 5, and the finally still
                    // closes the tag.
                    if (readFile()) {
                        cMapCardDataLen[0] = (short) NfcIdentify.cMapCardData.length;
                        System.arraycopy(NfcIdentify.cMapCardData, 0, cMapCardData, 0, 285);
                        SmapCardPath[0] = SMapCardPath;
                    } else {
                        return 5;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // preRi is the 44-byte record, RI and LS come from file offsets 147 to 178 and 179
                // to 210, and the first two protectMsg bytes serve as IdCardIPIN. The 8-byte
                // statement passed to RiCalc is later sent as the real challenge payload.
                System.arraycopy(sMapCardData, 0, preRi, 0, 44);
                System.arraycopy(NfcIdentify.cMapCardData, 147, RI, 0, 32);
                System.arraycopy(NfcIdentify.cMapCardData, 179, LS, 0, 32);

                IdCardIPIN[0] = protectMsg[0];
                IdCardIPIN[1] = protectMsg[1];

                retRi = JSecApi.RiCalc(preRi, RI, LS, IdCardIPIN, statement);
                if (retRi != 0) {
                    return 6;
                }

                //33个随机字节：第一个决定取证命令的位置，其余填充非取证命令
                Random ran = new SecureRandom();
                // Each byte is 0 to 127, so realIndex = randomBytes[0] % 5 is 0 to 4 and never
                // negative, and bytes 1 to 32 give four 8-byte decoys. For example, randomBytes[0]
                // = 17 gives realIndex 2. Rounds 0 and 1 send bytes 1 to 8 and 9 to 16, round 2
                // sends statement, and rounds 3 and 4 send bytes 17 to 24 and 25 to 32.
                byte[] randomBytes = new byte[33];
                for (int j = 0; j < 33; j++) {
                    randomBytes[j] = (byte) ran.nextInt(128);
                }
                int realIndex = randomBytes[0] % 5;
                byte[] challengeRet = new byte[8];
                //已发送的非取证命令数
                int ranGroup = 0;

                //发送5组challenge命令
                for (int i = 0; i < 5; i++) {
                    //5组命令中，第realIndex组为取证命令
                    if (i == realIndex) {
                        try {
                            // Bytes 7 to 14 of the shared challenge array take the statement. The
                            // reply must hold 8 data bytes with the status at 8 and 9, and those 8
                            // bytes become challengeRet.
                            System.arraycopy(statement, 0, challenge, 7, 8);
                            byte[] challengeResp = nfcB.transceive(challenge);
                            if (challengeResp.length < 10) {
                                return 7;
                            } else {
                                int sw1 = 0xff & challengeResp[8];
                                short sw2 = challengeResp[9];
                                if ((sw1 != 0x90) || (sw2 != 0)) {
                                    return 7;
                                }
                                System.arraycopy(challengeResp, 0, challengeRet, 0, 8);
                            }
                        } catch (IOException e) {
                            System.out.println("challenge Transceive failed!");
                            e.printStackTrace();
                            return 7;
                        }
                    }
                    //非取证命令
                    else {
                        //生成5组命令中的四组不同命令
                        byte[] decoy = new byte[8];
                        // ranGroup counts the decoys already sent, so the offset 1 + 8 * ranGroup
                        // steps 1, 9, 17, 25. It stays inside the 33 bytes because exactly four of
                        // the five rounds are decoys.
                        System.arraycopy(randomBytes, 0 + 1 + ranGroup * 8, decoy, 0, 8);
                        ranGroup++;
                        try {
                            System.arraycopy(decoy, 0, challenge, 7, 8);
                            // Decoy replies are thrown away and send errors are only printed, so a
                            // decoy cannot fail the call.
                            nfcB.transceive(challenge);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //计算受保护的响应数据
                retRi = JSecApi.ProtectRiResp(SAMRi, statement, challengeRet, statementRiRet);
                // ProtectRiResp receives SAMRi, statement, the card's challengeRet and
                // statementRiRet, whose 32 bytes are copied out below; a nonzero result gives 8.
                if (retRi != 0) {
                    return 8;
                }

                // Layout: SAMRi at 0 to 15, the first two protectMsg bytes at 16 and 17,
                // statementRiRet at 18 to 49. The length slot is added to rather than set, so it
                // ends at 50 only when the caller passes 0.
                System.arraycopy(SAMRi, 0, cAllCardData, 0, 16);
                cAllCardDataLen[0] += 16;
                System.arraycopy(protectMsg, 0, cAllCardData, 16, 2);
                cAllCardDataLen[0] += 2;
                System.arraycopy(statementRiRet, 0, cAllCardData, 18, 32);
                cAllCardDataLen[0] += 32;

                return 0;
            }

        } catch (IOException e) {
            // Reached when connect throws. The finally runs on every return inside the try, so the
            // tag is closed for codes 2 to 8 as well.
            System.out.println("Error communicating with card: " + e.toString());
            e.printStackTrace();
            return 1;

        } finally {
            try {
                nfcB.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Reached only when bMapCard is false, after the 44-byte record has been filled.
        return 0;
    }

    /**
     * Writes lowercase hex with a space after each byte. Formatter adds 256 to a negative Byte, so
     * (byte) 0xA5 gives "a5 ".
     */
    private static String byteToString(byte[] byteData) {

        String strData = "";
        for (int i = 0; i < byteData.length; i++) {
            strData += String.format("%02x ", byteData[i]);
        }

        return strData;
    }

    /**
     * Writes uppercase hex with no separator, so {0x0A, (byte) 0xF0} gives "0AF0".
     */
    private static String byteToStringUpper(byte[] byteData) {

        String strData = "";
        for (int i = 0; i < byteData.length; i++) {
            strData += String.format("%02X", byteData[i]);
        }

        return strData;
    }

    /**
     * Masks each byte to 0 to 255 and writes its high nibble, then its low nibble, so -1 gives
     * "FF" and a null array gives the text "null".
     */
    public static String ByteArrayToHexString(byte[] data) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        if (data == null) {
            return "null";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            out[i * 2] = hexDigits[v >>> 4];
            out[i * 2 + 1] = hexDigits[v & 0xF];
        }
        return new String(out);
    }

    /**
     * Expects an even number of hex digits in either case, with two characters per byte, so "0a1F"
     * gives {0x0A, 0x1F}.
     */
    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }


    /**
     * Gives the day stamp that writeLog appends to the log name, so a new log file starts each
     * day.
     */
    private static String getSysDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        Date curDate = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(curDate);
    }

    /**
     * Gives a timestamp to the second in the default time zone.
     */
    private static String getSysTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        Date curDate = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(curDate);
    }

    /**
     * Writes to the CTID/LOG folder under external storage, in a file named FWRZ_APP_NFC.LOG
     * followed by the day stamp. The folder and file are created as needed. A new file gets the
     * text written fresh and an existing one is appended to. Any exception is printed and gives
     * false.
     */
    private static boolean writeLog(String log) {
        try {
            String sdcardInnerPath = getInnerSDCardPath();

            File logDir = new File(sdcardInnerPath, "/CTID/LOG");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            LogFilePath = logDir + "/FWRZ_APP_NFC.LOG" + getSysDate();

            File logFile = new File(LogFilePath);

            if (!logFile.exists()) {
                logFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(logFile);
                fos.write(log.getBytes());
                fos.close();
                return true;
            }

            FileWriter fw = new FileWriter(LogFilePath, true);
            fw.write(log);
            fw.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns the root of the primary external storage, the base for the log folder and the .wz
     * files.
     */
    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory()
                .getPath();
    }

    /**
     * Loads CTID/<sMapCardName>.wz under external storage into the static cMapCardData, with the
     * buffer sized by available(), and records the path in SMapCardPath. Returns false when the
     * file is missing or when reading throws.
     */
    private static boolean readFile() throws Exception {
        boolean bResult = false;

        try {
            SMapCardPath = getInnerSDCardPath() + "/CTID/" + sMapCardName + ".wz";

            // Open the file
            File file = new File(SMapCardPath);

            if (!file.exists()) {
                bResult = false;
            } else {
                InputStream inputStream = new FileInputStream(file);

                int lenFile = inputStream.available();
                cMapCardData = new byte[lenFile];
                inputStream.read(cMapCardData);
                inputStream.close();

                bResult = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }
}
