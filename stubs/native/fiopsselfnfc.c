/*
 * Stand-in for libFIOPSSelfNFC, the native ID-card reader behind com.lz.nfc.jni.FIOPSSelfNFC, in its local
 * Android mode: it drives the card through the object's callBackFirst and callBackCommand.
 * NFCCardReader selects the card's DF and reads its serial number and DN block. The hash is the SM3 of the
 * 44-byte basic data (application data, serial number, DN block), the session id the upper-case hex of its
 * first 16 bytes, reqbRsp the card's 4-byte application data, and the result the card policy 80.
 * Error codes are those FIOPSSelfNFC.GetLastError documents.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <openssl/evp.h>

static int last_error, local_mode, server_port;
static char server[256], serial[64];

static const unsigned char SELECT_DF[] = {0x00, 0xA4, 0x00, 0x00, 0x02, 0x60, 0x02};
static const unsigned char READ_SN[] = {0x00, 0x36, 0x00, 0x00, 0x08};
static const unsigned char READ_DN[] = {0x80, 0xB0, 0x00, 0x00, 0x20};

static jbyteArray call(JNIEnv *env, jobject self, const char *name, const char *sig, jbyteArray arg) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    jbyteArray r = arg ? (*env)->CallObjectMethod(env, self, m, arg) : (*env)->CallObjectMethod(env, self, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return r;
}

/* Sends an APDU to the card; returns the response length, or -1 when the card gave no answer. */
static int transceive(JNIEnv *env, jobject self, const unsigned char *apdu, int len, unsigned char *rx, int cap) {
    jbyteArray tx = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, tx, 0, len, (const jbyte *) apdu);
    jbyteArray r = call(env, self, "callBackCommand", "([B)[B", tx);
    int n = r ? (*env)->GetArrayLength(env, r) : 0;
    if (n == 0) return -1;
    if (n > cap) n = cap;
    (*env)->GetByteArrayRegion(env, r, 0, n, (jbyte *) rx);
    return n;
}

/* Sends an APDU whose answer must be want bytes followed by 90 00. */
static int read_ok(JNIEnv *env, jobject self, const unsigned char *apdu, int len, unsigned char *rx, int want) {
    unsigned char buf[258];
    int n = transceive(env, self, apdu, len, buf, sizeof buf);
    if (n != want + 2 || buf[want] != 0x90 || buf[want + 1] != 0) return 0;
    memcpy(rx, buf, want);
    return 1;
}

JNIEXPORT void JNICALL Java_com_lz_nfc_jni_FIOPSSelfNFC_SetNFCLocal(JNIEnv *env, jobject self, jint local) {
    local_mode = local;
}

JNIEXPORT void JNICALL Java_com_lz_nfc_jni_FIOPSSelfNFC_SetNFCServer(JNIEnv *env, jobject self, jstring ip, jint port) {
    const char *c = (*env)->GetStringUTFChars(env, ip, NULL);
    snprintf(server, sizeof server, "%s", c);
    (*env)->ReleaseStringUTFChars(env, ip, c);
    server_port = port;
}

JNIEXPORT void JNICALL Java_com_lz_nfc_jni_FIOPSSelfNFC_SetNFCSerial(JNIEnv *env, jobject self, jstring number, jint len) {
    const char *c = (*env)->GetStringUTFChars(env, number, NULL);
    snprintf(serial, sizeof serial, "%.*s", (int) len, c);
    (*env)->ReleaseStringUTFChars(env, number, c);
}

JNIEXPORT jint JNICALL Java_com_lz_nfc_jni_FIOPSSelfNFC_NFCCardReader(JNIEnv *env, jobject self, jbyteArray sessionID,
                                                                    jbyteArray reqbRsp, jbyteArray sm3hash) {
    unsigned char basic[44], hash[32];
    char session[33];
    jbyteArray first = call(env, self, "callBackFirst", "()[B", NULL);
    if (!first || (*env)->GetArrayLength(env, first) < 4) {
        last_error = 7;
        return -1;
    }
    (*env)->GetByteArrayRegion(env, first, 0, 4, (jbyte *) basic);
    if (!read_ok(env, self, SELECT_DF, sizeof SELECT_DF, basic, 0)) {
        last_error = 3;
        return -1;
    }
    if (!read_ok(env, self, READ_SN, sizeof READ_SN, basic + 4, 8) || !read_ok(env, self, READ_DN, sizeof READ_DN, basic + 12, 32)) {
        last_error = 6;
        return -1;
    }
    EVP_Digest(basic, sizeof basic, hash, NULL, EVP_sm3(), NULL);
    for (int i = 0; i < 16; i++) sprintf(session + 2 * i, "%02X", hash[i]);
    (*env)->SetByteArrayRegion(env, sessionID, 0, 32, (jbyte *) session);
    (*env)->SetByteArrayRegion(env, reqbRsp, 0, 4, (jbyte *) basic);
    (*env)->SetByteArrayRegion(env, sm3hash, 0, 32, (jbyte *) hash);
    return 80;
}

JNIEXPORT jint JNICALL Java_com_lz_nfc_jni_FIOPSSelfNFC_NFCSendCmd(JNIEnv *env, jobject self, jbyteArray txdata, jint txlen,
                                                                 jbyteArray rxdata) {
    unsigned char tx[258], rx[258];
    if (txlen < 0 || txlen > (jint) sizeof tx || txlen > (*env)->GetArrayLength(env, txdata)) {
        last_error = 4;
        return -1;
    }
    (*env)->GetByteArrayRegion(env, txdata, 0, txlen, (jbyte *) tx);
    int cap = (*env)->GetArrayLength(env, rxdata);
    int n = transceive(env, self, tx, txlen, rx, cap < (int) sizeof rx ? cap : (int) sizeof rx);
    if (n < 0) {
        last_error = 6;
        return -1;
    }
    (*env)->SetByteArrayRegion(env, rxdata, 0, n, (jbyte *) rx);
    return n;
}

JNIEXPORT jint JNICALL Java_com_lz_nfc_jni_FIOPSSelfNFC_GetLastError(JNIEnv *env, jobject self) {
    return last_error;
}
