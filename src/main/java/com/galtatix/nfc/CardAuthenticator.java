package com.galtatix.nfc;

import android.app.Activity;
import android.nfc.Tag;
import android.util.Base64;

import com.example.sdtverify.sdtVerify;

import java.io.IOException;
import java.util.Arrays;

public class CardAuthenticator {
    NfcBCardReader cardReader;
    private final boolean enabled;
    private short blockLength = 16;
    private short headerLength = 2;
    private String keyName = null;
    private String[] resultStrings = new String[1];
    private short[] lengthHolder = new short[1];
    private byte[] cardData = new byte[285];
    private short[] challengeLengths = new short[1];
    private byte[] dnInfo = new byte[44];
    private short[] outLengthHolder = new short[1];
    private byte[] buffer = new byte[50];
    private byte[] result = null;
    private CardResult resultHolder = new CardResult();
    private String token;

    public CardAuthenticator(Activity activity) {
        this.cardReader = new NfcBCardReader();
        enabled = false;
        sdtVerify.setEnvPath(activity.getApplicationInfo().nativeLibraryDir);
    }

    public CardResult authenticateBytes(int objectLength, byte[] signedBuffer,
                                        int credLength, byte[] credBuffer) {
        boolean valid = true;

        if (objectLength == signedBuffer.length) {
            byte[] blob = Arrays.copyOfRange(signedBuffer, 0, blockLength);

            byte[] subHeader = Arrays.copyOfRange(signedBuffer, blockLength, blockLength + headerLength);
            byte[] subBuffer = Arrays.copyOfRange(signedBuffer, 0, blockLength + headerLength);
            byte[] sigBuffer = Arrays.copyOfRange(signedBuffer, blockLength + headerLength, signedBuffer.length);

            try {
                valid = verifySignature(subBuffer, sigBuffer);
            } catch (IOException ex) {
                ex.printStackTrace();
                valid = false;
                this.resultHolder.setCode(1);
            }

            if (valid) {
                String stringed = HexUtils.toHexString(credBuffer) + HexUtils.toUtf8String(blob) +
                        HexUtils.toUtf8String(subHeader) + HexUtils.toHexString(buffer);
                try {
                    byte[] envelope = encryptEnvelope(stringed);

                    byte[][] preamble = {envelope};
                    this.result = HexUtils.concatArrays(this.cardData, preamble);
                } catch (Exception e) {

                    e.printStackTrace();
                    System.out.println("");
                    this.resultHolder.setCode(1);
                    return this.resultHolder;
                }

                this.resultHolder.setData(this.result);
                this.resultHolder.setCode(0);
            } else {
                this.resultHolder.setCode(3);
            }
        }

        return this.resultHolder;
    }

    public CardResult authenticateTag(Tag tag, short maxLength, byte[] data, short credLength, byte[] credData, int mode) {
        boolean result;
        int status;

        if (maxLength == data.length) {
            byte[] blob = Arrays.copyOfRange(data, 0, this.blockLength);

            byte[] subHeader = Arrays.copyOfRange(data, this.blockLength, this.blockLength + this.headerLength);
            byte[] subBuffer = Arrays.copyOfRange(data, 0, this.blockLength + this.headerLength);
            byte[] sigBuffer = Arrays.copyOfRange(data, this.blockLength + this.headerLength, data.length);

            try {
                result = verifySignature(subBuffer, sigBuffer);
            } catch (IOException ex) {
                ex.printStackTrace();
                result = false;
                this.resultHolder.setCode(3);
            }

            if (result) {
                if (mode == 1) {
                    status = readCard(tag, blob, subHeader, credLength, credData, true);
                    if (status == 0) {
                        this.keyName = this.resultStrings[0];
                        this.resultHolder.setData(this.result);
                        this.resultHolder.setCode(0);
                    } else {
                        this.resultHolder.setCode(1);
                        System.out.println("");
                    }
                } else if (mode == 0) {
                    status = readCard(tag, blob, subHeader, credLength, credData, false);
                    if (status == 0) {
                        try {
                            this.resultHolder.setData(this.result);
                            this.resultHolder.setCode(0);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    } else {
                        this.resultHolder.setCode(1);
                    }
                }
            } else {
                this.resultHolder.setCode(3);
            }
        }

        return this.resultHolder;
    }

    private int readCard(Tag tag, byte[] blob, byte[] subHeader, short credLength, byte[] credData, boolean mode) {
        int res = this.cardReader.readNfcBCard(tag, this.blockLength, blob,
                this.headerLength, subHeader,
                credLength, credData,
                this.challengeLengths, this.dnInfo,
                this.outLengthHolder, this.buffer, mode);

        if ((res == 0) || (res == 7)) {
            String stringed = HexUtils.toHexString(this.dnInfo) + HexUtils.toUtf8String(blob) +
                    HexUtils.toUtf8String(subHeader) + HexUtils.toHexString(this.buffer);

            this.token = HexUtils.toHexString(this.hashMiddle(this.dnInfo));

            try {
                byte[] envelope = this.encryptEnvelope(stringed);

                byte[][] preamble = {envelope};
                this.result = HexUtils.concatArrays(this.cardData, preamble);
            } catch (Exception e) {

                e.printStackTrace();
                System.out.println("");
                res = 1;
            }
        }

        return res;
    }

    private boolean verifySignature(byte[] data, byte[] signature) throws IOException {
        sdtVerify verifier = new sdtVerify();
        int plen = data.length;
        int slen = signature.length;

        int result = verifier.Verify(new CertificateConstants().getSigningCertificate(), data, plen, signature, slen);
        return (result == 0);
    }

    private byte[] encryptEnvelope(String data) throws Exception {
        sdtVerify encryptor = new sdtVerify();
        String alg = "SM4_ECB";
        byte[] cert = new CertificateConstants().getEncipherCertificate();
        byte[] buffer = data.getBytes();

        byte[] envelope = encryptor.encryptEnvelop(alg, cert, buffer);

        return Base64.encode(envelope, 0);
    }

    private byte[] hashMiddle(byte[] data) {
        byte[] buffer = Arrays.copyOfRange(data, 12, 28);
        return this.sm3Hash(buffer);
    }

    private byte[] sm3Hash(byte[] data) {
        sdtVerify hasher = new sdtVerify();
        String table = "SM3";
        return hasher.getHashData(table, data);
    }

    /** The read-card control version, that of TeeRegClient, which reads through this class. */
    public String getVersion() {
        return "0500.0001.0101.0003";
    }
}
