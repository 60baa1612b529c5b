/*
 * Stand-in for libTeeCA, the trusted execution environment behind com.miletro.teeidentify.TeeCA.
 * init_ta opens the trusted app with a device key, the SM3 of its key directory; fini_ta closes it.
 * While it is open, every answer is the SM3 of the device key, the call's name and its inputs
 * (strings as upper-case hex, cut to outLen bytes where a call gives one); closed, the calls answer
 * 1, null, or a result with status 1.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <openssl/evp.h>

#define VERSION "0400.0001.0101.0001"

static int open_ta;
static unsigned char device_key[32];

/* SM3 of the device key, the call's name, two Java byte arrays (either may be null) and an int. */
static void digest(JNIEnv *env, const char *name, jbyteArray a, jbyteArray b, jint value, unsigned char out[32]) {
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    EVP_DigestInit_ex(md, EVP_sm3(), NULL);
    EVP_DigestUpdate(md, device_key, sizeof device_key);
    EVP_DigestUpdate(md, name, strlen(name));
    jbyteArray arrays[] = {a, b};
    for (int i = 0; i < 2; i++) {
        if (!arrays[i]) continue;
        jbyte *bytes = (*env)->GetByteArrayElements(env, arrays[i], NULL);
        EVP_DigestUpdate(md, bytes, (*env)->GetArrayLength(env, arrays[i]));
        (*env)->ReleaseByteArrayElements(env, arrays[i], bytes, JNI_ABORT);
    }
    EVP_DigestUpdate(md, &value, sizeof value);
    EVP_DigestFinal_ex(md, out, NULL);
    EVP_MD_CTX_free(md);
}

static jstring hex(JNIEnv *env, const unsigned char *data, int len) {
    char text[2 * 64 + 1];
    if (len <= 0 || len > 32) len = 32;
    for (int i = 0; i < len; i++) sprintf(text + 2 * i, "%02X", data[i]);
    text[2 * len] = 0;
    return (*env)->NewStringUTF(env, text);
}

static jbyteArray factors(JNIEnv *env, jobject enc) {
    if (!enc) return NULL;
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, enc), "content", "[B");
    return (*env)->GetObjectField(env, enc, f);
}

/* A result object (ImageData, PINSec or CTIDEnc) with status, desc, and the digest as content. */
static jobject result(JNIEnv *env, const char *cls, const unsigned char *content) {
    jclass c = (*env)->FindClass(env, cls);
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "status", "I"), content ? 0 : 1);
    jstring desc = (*env)->NewStringUTF(env, content ? "success" : "TA not initialized");
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "desc", "Ljava/lang/String;"), desc);
    if (content) {
        jbyteArray data = (*env)->NewByteArray(env, 32);
        (*env)->SetByteArrayRegion(env, data, 0, 32, (const jbyte *) content);
        (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "content", "[B"), data);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "length", "I"), 32);
    }
    return o;
}

JNIEXPORT jint JNICALL Java_com_miletro_teeidentify_TeeCA_init_1ta(JNIEnv *env, jobject self, jint caType, jint tpdType, jstring secDir) {
    if (open_ta) return 2;
    const char *dir = secDir ? (*env)->GetStringUTFChars(env, secDir, NULL) : "";
    EVP_Digest(dir, strlen(dir), device_key, NULL, EVP_sm3(), NULL);
    if (secDir) (*env)->ReleaseStringUTFChars(env, secDir, dir);
    open_ta = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_miletro_teeidentify_TeeCA_fini_1ta(JNIEnv *env, jobject self) {
    if (!open_ta) return 1;
    open_ta = 0;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_miletro_teeidentify_TeeCA_get_1unsec_1authentication_1sec_1info(
        JNIEnv *env, jobject self, jbyteArray authCode, jint outLen, jbyteArray rnd, jint rndLen) {
    if (!open_ta) return NULL;
    unsigned char out[32];
    digest(env, "unsec_authentication", authCode, rnd, 0, out);
    return hex(env, out, outLen);
}

JNIEXPORT jstring JNICALL Java_com_miletro_teeidentify_TeeCA_get_1authentication_1sec_1info(
        JNIEnv *env, jobject self, jint authMode, jint authLen, jbyteArray rnd, jint rndLen) {
    if (!open_ta) return NULL;
    unsigned char out[32];
    digest(env, "authentication", rnd, NULL, authMode, out);
    return hex(env, out, authLen);
}

JNIEXPORT jobject JNICALL Java_com_miletro_teeidentify_TeeCA_get_1unsec_1image_1sec_1info(
        JNIEnv *env, jobject self, jobject enc, jbyteArray uid, jint uidLen) {
    unsigned char out[32];
    if (open_ta) digest(env, "unsec_image", factors(env, enc), uid, 0, out);
    return result(env, "com/miletro/teeidentify_lib/beans/ImageData", open_ta ? out : NULL);
}

JNIEXPORT jstring JNICALL Java_com_miletro_teeidentify_TeeCA_get_1image_1sec_1info(
        JNIEnv *env, jobject self, jint masterKeyIndex, jint outLen, jbyteArray rnd, jint rndLen) {
    if (!open_ta) return NULL;
    unsigned char out[32];
    digest(env, "image", rnd, NULL, masterKeyIndex, out);
    return hex(env, out, outLen);
}

JNIEXPORT jobject JNICALL Java_com_miletro_teeidentify_TeeCA_getPinSecInfo(JNIEnv *env, jobject self, jobject enc) {
    unsigned char out[32];
    if (open_ta) digest(env, "pin", factors(env, enc), NULL, 0, out);
    return result(env, "com/miletro/teeidentify_lib/beans/PINSec", open_ta ? out : NULL);
}

JNIEXPORT jobject JNICALL Java_com_miletro_teeidentify_TeeCA_get_1ctid_1sec_1info(JNIEnv *env, jobject self, jobject enc) {
    unsigned char out[32];
    if (open_ta) digest(env, "ctid", factors(env, enc), NULL, 0, out);
    return result(env, "com/miletro/teeidentify_lib/beans/CTIDEnc", open_ta ? out : NULL);
}

/* The version package: status (2 bytes), length (2 bytes), then the version text, as upper-case hex. */
JNIEXPORT jstring JNICALL Java_com_miletro_teeidentify_TeeCA_get_1version_1info(JNIEnv *env, jobject self, jobject enc) {
    if (!open_ta) return NULL;
    char text[2 * (4 + sizeof VERSION) + 1];
    int n = sprintf(text, "0000%04X", (unsigned) strlen(VERSION));
    for (const char *p = VERSION; *p; p++) n += sprintf(text + n, "%02X", (unsigned char) *p);
    return (*env)->NewStringUTF(env, text);
}
