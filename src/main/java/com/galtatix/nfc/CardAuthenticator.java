/*
 * Checks a server-signed message whose first 16 bytes are a random and next 2 a version, with the
 * signature after them, then builds a Base64 digital envelope of an identity string and places it
 * after the cardData buffer. authenticateBytes takes the identity fields from its caller.
 * authenticateTag reads them from an NFC-B tag through readCard and NfcBCardReader, which fill the
 * shared baseData, cardOutput and result fields. Both return the same CardResult instance on every
 * call, so each call overwrites the code and data seen through references handed out earlier.
 */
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
    /**
     * randomLength and versionLength fix the input layout: bytes 0-15 random, 16-17 version, the
     * rest signature.
     */
    private short randomLength = 16;
    private short versionLength = 2;
    private String keyName = null;
    private String[] resultStrings = new String[1];
    private short[] lengthHolder = new short[1];
    /**
     * Prefixed to every envelope that readCard or authenticateBytes stores in result.
     */
    private byte[] cardData = new byte[285];
    private short[] baseDataLength = new short[1];
    /**
     * Filled by the reader as application data 4, serial 8, dn 16 and mn 16 bytes.
     */
    private byte[] baseData = new byte[44];
    private short[] outputLength = new short[1];
    /**
     * Holds 16 random, 2 version and 32 protected-answer bytes after a challenge read; otherwise
     * keeps what an earlier call left.
     */
    private byte[] cardOutput = new byte[50];
    private byte[] result = null;
    private CardResult resultHolder = new CardResult();
    private String token;

    /**
     * Points sdtVerify at the app's native library directory before any verify, envelope or hash
     * call goes through it.
     */
    public CardAuthenticator(Activity activity) {
        this.cardReader = new NfcBCardReader();
        enabled = false;
        sdtVerify.setEnvPath(activity.getApplicationInfo().nativeLibraryDir);
    }

    /**
     * Returns code 0 with data when the signature verifies and the envelope is built, 1 when the
     * envelope fails, and 3 when verification fails or throws, because the else branch replaces
     * the 1 set in the catch.
     */
    public CardResult authenticateBytes(int signedLength, byte[] signedBuffer,
                                        int dnDataLength, byte[] dnData) {
        boolean valid = true;

        // On a length mismatch nothing runs and the holder keeps its previous code and data, 3 and
        // null on first use.
        if (signedLength == signedBuffer.length) {
            byte[] random = Arrays.copyOfRange(signedBuffer, 0, randomLength);

            byte[] version = Arrays.copyOfRange(signedBuffer, randomLength, randomLength + versionLength);
            // Only random plus version is signed: an 82-byte buffer gives signedData bytes 0-17
            // and signature bytes 18-81. A buffer under 18 bytes makes the signature copy throw,
            // because its start index lies past the end.
            byte[] signedData = Arrays.copyOfRange(signedBuffer, 0, randomLength + versionLength);
            byte[] signature = Arrays.copyOfRange(signedBuffer, randomLength + versionLength, signedBuffer.length);

            try {
                valid = verifySignature(signedData, signature);
            } catch (IOException ex) {
                ex.printStackTrace();
                valid = false;
                this.resultHolder.setCode(1);
            }

            if (valid) {
                // Order matters for whoever decrypts: dnData and cardOutput as hex, with random
                // and version decoded as UTF-8 text between them.
                String idData = HexUtils.toHexString(dnData) + HexUtils.toUtf8String(random) +
                        HexUtils.toUtf8String(version) + HexUtils.toHexString(cardOutput);
                try {
                    byte[] envelope = encryptEnvelope(idData);

                    this.result = HexUtils.concatArrays(this.cardData, envelope);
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

    /**
     * Mode 1 runs the card challenge and mode 0 only reads base data. Code 0 means read and
     * envelope succeeded, 1 means readCard returned nonzero, and 3 means the signature did not
     * verify. Any other mode leaves the holder untouched.
     */
    public CardResult authenticateTag(Tag tag, short dataLength, byte[] data, short credLength, byte[] credData, int mode) {
        boolean result;
        int status;

        if (dataLength == data.length) {
            byte[] random = Arrays.copyOfRange(data, 0, this.randomLength);

            byte[] version = Arrays.copyOfRange(data, this.randomLength, this.randomLength + this.versionLength);
            byte[] signedData = Arrays.copyOfRange(data, 0, this.randomLength + this.versionLength);
            byte[] signature = Arrays.copyOfRange(data, this.randomLength + this.versionLength, data.length);

            try {
                result = verifySignature(signedData, signature);
            } catch (IOException ex) {
                ex.printStackTrace();
                result = false;
                this.resultHolder.setCode(3);
            }

            if (result) {
                if (mode == 1) {
                    status = readCard(tag, random, version, credLength, credData, true);
                    if (status == 0) {
                        this.keyName = this.resultStrings[0];
                        this.resultHolder.setData(this.result);
                        this.resultHolder.setCode(0);
                    } else {
                        this.resultHolder.setCode(1);
                        System.out.println("");
                    }
                } else if (mode == 0) {
                    status = readCard(tag, random, version, credLength, credData, false);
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

    /**
     * Returns the reader's status, or 1 when the envelope fails. Status 7 (challenge exchange
     * failed) still builds an envelope from whatever cardOutput holds, but callers treat any
     * nonzero status as failure.
     */
    private int readCard(Tag tag, byte[] random, byte[] version, short credLength, byte[] credData, boolean mode) {
        int res = this.cardReader.readNfcBCard(tag, this.randomLength, random,
                this.versionLength, version,
                credLength, credData,
                this.baseDataLength, this.baseData,
                this.outputLength, this.cardOutput, mode);

        if ((res == 0) || (res == 7)) {
            String idData = HexUtils.toHexString(this.baseData) + HexUtils.toUtf8String(random) +
                    HexUtils.toUtf8String(version) + HexUtils.toHexString(this.cardOutput);

            // token is the SM3 digest of the dn part of baseData.
            this.token = HexUtils.toHexString(this.hashDn(this.baseData));

            try {
                byte[] envelope = this.encryptEnvelope(idData);

                this.result = HexUtils.concatArrays(this.cardData, envelope);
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

        // Only a Verify result of 0 counts as a valid signature.
        int result = verifier.Verify(new CertificateConstants().getSigningCertificate(), data, plen, signature, slen);
        return (result == 0);
    }

    /**
     * Encrypts the text's default-charset bytes in an SM4-ECB envelope for the encipher
     * certificate. Base64.DEFAULT inserts line breaks into the output.
     */
    private byte[] encryptEnvelope(String data) throws Exception {
        sdtVerify encryptor = new sdtVerify();
        String alg = "SM4_ECB";
        byte[] cert = new CertificateConstants().getEncipherCertificate();
        byte[] buffer = data.getBytes();

        byte[] envelope = encryptor.encryptEnvelop(alg, cert, buffer);

        return Base64.encode(envelope, Base64.DEFAULT);
    }

    private byte[] hashDn(byte[] data) {
        // Bytes 12-27 are the dn field in the 44-byte base layout.
        byte[] buffer = Arrays.copyOfRange(data, 12, 28);
        return this.sm3Hash(buffer);
    }

    private byte[] sm3Hash(byte[] data) {
        sdtVerify hasher = new sdtVerify();
        String algorithm = "SM3";
        return hasher.getHashData(algorithm, data);
    }

    /** The read-card control version, that of TeeRegClient, which reads through this class. */
    public String getVersion() {
        return "0500.0001.0101.0003";
    }
}
