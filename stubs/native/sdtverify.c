/*
 * Stand-in for libsdtVerify, the native side of com.example.sdtverify.sdtVerify, over OpenSSL 3.
 * SM3 hashes, SM2 signatures (SM3, distinguishing id 1234567812345678, DER) and SM4_ECB envelopes:
 * [2-byte big-endian length n][n bytes: SM2 ciphertext of a random SM4 key][SM4-ECB, PKCS#7, of the data].
 * getSign and decEnvelop use the private keys of the engine path (setEnginePath): sign.key and encipher.key (PEM).
 * getVerify takes the certificate first, then the signed data, then the signature, as every caller passes them.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rand.h>
#include <openssl/x509.h>

#define SM2_ID "1234567812345678"
#define ERR_ALGORITHM 0x11
#define ERR_KEY 0x12
#define ERR_BUFFER 0x13
#define ERR_CRYPTO 0x14

static char engine[1024];

static EVP_PKEY *cert_key(JNIEnv *env, jbyteArray cert, jint len) {
    jbyte *der = (*env)->GetByteArrayElements(env, cert, NULL);
    const unsigned char *p = (const unsigned char *) der;
    X509 *x = d2i_X509(NULL, &p, len);
    (*env)->ReleaseByteArrayElements(env, cert, der, JNI_ABORT);
    EVP_PKEY *key = x ? X509_get_pubkey(x) : NULL;
    X509_free(x);
    return key;
}

static EVP_PKEY *engine_key(const char *name) {
    char path[1100];
    snprintf(path, sizeof path, "%s/%s", engine, name);
    FILE *f = fopen(path, "r");
    if (!f) return NULL;
    EVP_PKEY *key = PEM_read_PrivateKey(f, NULL, NULL, NULL);
    fclose(f);
    return key;
}

static int is(JNIEnv *env, jstring s, const char *want) {
    if (!s) return 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int same = strcmp(c, want) == 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return same;
}

static int sm4(int enc, const unsigned char *key, const unsigned char *in, int len, unsigned char *out) {
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    int n = 0, m = 0;
    int ok = EVP_CipherInit_ex(c, EVP_sm4_ecb(), NULL, key, NULL, enc) && EVP_CipherUpdate(c, out, &n, in, len)
             && EVP_CipherFinal_ex(c, out + n, &m);
    EVP_CIPHER_CTX_free(c);
    return ok ? n + m : -1;
}

static int sm2_digest(int sign, EVP_PKEY *key, const unsigned char *data, size_t len, unsigned char *sig, size_t *siglen) {
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    EVP_PKEY_CTX *pc = EVP_PKEY_CTX_new(key, NULL);
    EVP_PKEY_CTX_set1_id(pc, SM2_ID, strlen(SM2_ID));
    EVP_MD_CTX_set_pkey_ctx(md, pc);
    int ok = sign ? EVP_DigestSignInit(md, NULL, EVP_sm3(), NULL, key) > 0 && EVP_DigestSign(md, sig, siglen, data, len) > 0
                  : EVP_DigestVerifyInit(md, NULL, EVP_sm3(), NULL, key) > 0 && EVP_DigestVerify(md, sig, *siglen, data, len) == 1;
    EVP_MD_CTX_free(md);
    EVP_PKEY_CTX_free(pc);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_example_sdtverify_sdtVerify_setEnginePath(JNIEnv *env, jclass cls, jstring path) {
    engine[0] = 0;
    if (path) {
        const char *c = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(engine, sizeof engine, "%s", c);
        (*env)->ReleaseStringUTFChars(env, path, c);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_example_sdtverify_sdtVerify_getHash(JNIEnv *env, jclass cls, jstring alg, jbyteArray data,
                                                                  jint len, jbyteArray out) {
    if (!is(env, alg, "SM3")) return ERR_ALGORITHM;
    if ((*env)->GetArrayLength(env, out) < 32) return ERR_BUFFER;
    unsigned char hash[32];
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = EVP_Digest(in, len, hash, NULL, EVP_sm3(), NULL);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    if (!ok) return ERR_CRYPTO;
    (*env)->SetByteArrayRegion(env, out, 0, 32, (jbyte *) hash);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_example_sdtverify_sdtVerify_getEnvelop(JNIEnv *env, jclass cls, jstring alg, jbyteArray cert,
                                                                     jint certLen, jbyteArray data, jint len, jbyteArray out,
                                                                     jint outCap, jintArray outLen) {
    if (!is(env, alg, "SM4_ECB")) return ERR_ALGORITHM;
    EVP_PKEY *key = cert_key(env, cert, certLen);
    if (!key) return ERR_KEY;
    unsigned char sym[16], wrapped[256];
    size_t wrappedLen = sizeof wrapped;
    EVP_PKEY_CTX *pc = EVP_PKEY_CTX_new(key, NULL);
    int ok = RAND_bytes(sym, 16) == 1 && EVP_PKEY_encrypt_init(pc) > 0 && EVP_PKEY_encrypt(pc, wrapped, &wrappedLen, sym, 16) > 0;
    EVP_PKEY_CTX_free(pc);
    EVP_PKEY_free(key);
    if (!ok) return ERR_CRYPTO;
    int total = 2 + (int) wrappedLen + (len / 16 + 1) * 16;
    if (total > outCap || total > (*env)->GetArrayLength(env, out)) return ERR_BUFFER;
    unsigned char *buf = OPENSSL_malloc(total);
    buf[0] = (unsigned char) (wrappedLen >> 8);
    buf[1] = (unsigned char) wrappedLen;
    memcpy(buf + 2, wrapped, wrappedLen);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    int n = sm4(1, sym, (unsigned char *) in, len, buf + 2 + wrappedLen);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    if (n >= 0) {
        jint written = 2 + (jint) wrappedLen + n;
        (*env)->SetByteArrayRegion(env, out, 0, written, (jbyte *) buf);
        (*env)->SetIntArrayRegion(env, outLen, 0, 1, &written);
    }
    OPENSSL_free(buf);
    return n >= 0 ? 0 : ERR_CRYPTO;
}

JNIEXPORT jint JNICALL Java_com_example_sdtverify_sdtVerify_decEnvelop(JNIEnv *env, jclass cls, jstring alg, jbyteArray envData,
                                                                     jint len, jbyteArray out, jintArray outLen) {
    if (!is(env, alg, "SM4_ECB")) return ERR_ALGORITHM;
    EVP_PKEY *key = engine_key("encipher.key");
    if (!key) return ERR_KEY;
    jbyte *in = (*env)->GetByteArrayElements(env, envData, NULL);
    unsigned char *p = (unsigned char *) in, sym[64];
    size_t symLen = sizeof sym, wrappedLen = len >= 2 ? (size_t) (p[0] << 8 | p[1]) : (size_t) len;
    int ret = ERR_CRYPTO;
    if (2 + (jint) wrappedLen <= len) {
        EVP_PKEY_CTX *pc = EVP_PKEY_CTX_new(key, NULL);
        if (EVP_PKEY_decrypt_init(pc) > 0 && EVP_PKEY_decrypt(pc, sym, &symLen, p + 2, wrappedLen) > 0 && symLen == 16) {
            int bodyLen = len - 2 - (int) wrappedLen;
            unsigned char *plain = OPENSSL_malloc(bodyLen + 16);
            int n = sm4(0, sym, p + 2 + wrappedLen, bodyLen, plain);
            if (n >= 0 && n <= (*env)->GetArrayLength(env, out)) {
                jint written = n;
                (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) plain);
                (*env)->SetIntArrayRegion(env, outLen, 0, 1, &written);
                ret = 0;
            } else if (n >= 0) {
                ret = ERR_BUFFER;
            }
            OPENSSL_free(plain);
        }
        EVP_PKEY_CTX_free(pc);
    }
    (*env)->ReleaseByteArrayElements(env, envData, in, JNI_ABORT);
    EVP_PKEY_free(key);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_example_sdtverify_sdtVerify_getSign(JNIEnv *env, jclass cls, jstring alg, jbyteArray data,
                                                                  jint len, jbyteArray sign, jintArray signLen) {
    if (!is(env, alg, "SM2")) return ERR_ALGORITHM;
    EVP_PKEY *key = engine_key("sign.key");
    if (!key) return ERR_KEY;
    unsigned char sig[128];
    size_t sigLen = sizeof sig;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = sm2_digest(1, key, (unsigned char *) in, len, sig, &sigLen);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    EVP_PKEY_free(key);
    if (!ok) return ERR_CRYPTO;
    if ((jint) sigLen > (*env)->GetArrayLength(env, sign)) return ERR_BUFFER;
    jint written = (jint) sigLen;
    (*env)->SetByteArrayRegion(env, sign, 0, written, (jbyte *) sig);
    (*env)->SetIntArrayRegion(env, signLen, 0, 1, &written);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_example_sdtverify_sdtVerify_getVerify(JNIEnv *env, jclass cls, jbyteArray cert, jint certLen,
                                                                    jbyteArray data, jint len, jbyteArray sign, jint signLen) {
    EVP_PKEY *key = cert_key(env, cert, certLen);
    if (!key) return ERR_KEY;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *sig = (*env)->GetByteArrayElements(env, sign, NULL);
    size_t sigLen = signLen;
    int ok = sm2_digest(0, key, (unsigned char *) in, len, (unsigned char *) sig, &sigLen);
    (*env)->ReleaseByteArrayElements(env, sign, sig, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    EVP_PKEY_free(key);
    return ok ? 0 : ERR_CRYPTO;
}
