/*
 * Stand-in for the hardware encryption machine behind ccit.security.MachineCryption and
 * ccit.security.P11MachineCryption. It is built twice, as libMachineCryption.so (-DCLS=MachineCryption)
 * and libP11MachineCryption.so (-DCLS=P11MachineCryption), and implements every native method the
 * two classes declare, handing results back through their static Set* methods.
 *
 * It does no real cryptography: it keeps a secret per key number and transforms the data with it,
 * so that each operation and its inverse pair up (private-key encrypt 0x12 with public-key
 * decrypt 0x11 and the reverse, SignProc with VerifyProc, EnvelopProc seal with open). Operations
 * fail until initEnvironment is called and after releaseEnvironment. Return 0 is success.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PASTE(a, b) Java_ccit_security_##a##_##b
#define JNAME(a, b) PASTE(a, b)
#define FN(name) JNAME(CLS, name)

#define RTN_OK 0
#define RTN_ERR 1
#define SIG_LEN 128
#define NONCE_LEN 16

static int initialised = 0;

/* the secret of a key number: 32 bytes from a xorshift generator seeded by the number */
static void secret(int keynum, unsigned char out[32])
{
    unsigned long long x = 0x9E3779B97F4A7C15ULL ^ (unsigned long long) (unsigned int) keynum;
    for (int i = 0; i < 32; i++) {
        x ^= x << 13; x ^= x >> 7; x ^= x << 17;
        out[i] = (unsigned char) (x >> 24);
    }
}

/* keystream byte i from the secret and an optional nonce */
static unsigned char stream(const unsigned char key[32], const unsigned char *nonce, int i)
{
    unsigned char k = key[i % 32] ^ (unsigned char) (i * 31 + (i >> 5));
    if (nonce) k ^= nonce[i % NONCE_LEN];
    return k;
}

/* a keyed 128-byte tag of alg and data (FNV-1a chains), standing in for a signature */
static void tag(const unsigned char key[32], int alg, const unsigned char *data, int len, unsigned char out[SIG_LEN])
{
    for (int block = 0; block < SIG_LEN / 8; block++) {
        unsigned long long h = 1469598103934665603ULL ^ (unsigned long long) block ^ ((unsigned long long) alg << 32);
        for (int i = 0; i < 32; i++) { h ^= key[i]; h *= 1099511628211ULL; }
        for (int i = 0; i < len; i++) { h ^= data[i]; h *= 1099511628211ULL; }
        for (int i = 0; i < 8; i++) out[block * 8 + i] = (unsigned char) (h >> (8 * i));
    }
}

static void hand_back(JNIEnv *env, jclass cls, const char *setter, const unsigned char *data, int len)
{
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, setter, "([B)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, arr);
}

static unsigned char *bytes(JNIEnv *env, jbyteArray arr, int *len)
{
    *len = (*env)->GetArrayLength(env, arr);
    unsigned char *buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *) buf);
    return buf;
}

JNIEXPORT jint JNICALL FN(initEnvironment)(JNIEnv *env, jclass cls)
{
    initialised = 1;
    return RTN_OK;
}

JNIEXPORT jint JNICALL FN(releaseEnvironment)(JNIEnv *env, jclass cls)
{
    initialised = 0;
    return RTN_OK;
}

/* mode 1 encrypts (Setcrydata), mode 0 decrypts (Setdecrydata); alg 0x11 public key, 0x12 private key */
JNIEXPORT jint JNICALL FN(CryptionProc)(JNIEnv *env, jobject obj, jint alg, jint keynum, jint mode, jbyteArray data)
{
    if (!initialised || (alg != 0x11 && alg != 0x12) || data == NULL) return RTN_ERR;
    unsigned char key[32];
    int len;
    secret(keynum, key);
    unsigned char *buf = bytes(env, data, &len);
    for (int i = 0; i < len; i++) buf[i] ^= stream(key, NULL, i);
    hand_back(env, (*env)->GetObjectClass(env, obj), mode == 1 ? "Setcrydata" : "Setdecrydata", buf, len);
    free(buf);
    return RTN_OK;
}

JNIEXPORT jint JNICALL FN(SignProc)(JNIEnv *env, jobject obj, jint alg, jint keynum, jbyteArray data)
{
    if (!initialised || data == NULL) return RTN_ERR;
    unsigned char key[32], sig[SIG_LEN];
    int len;
    secret(keynum, key);
    unsigned char *buf = bytes(env, data, &len);
    tag(key, alg, buf, len, sig);
    free(buf);
    hand_back(env, (*env)->GetObjectClass(env, obj), "Setsigneddata", sig, SIG_LEN);
    return RTN_OK;
}

JNIEXPORT jint JNICALL FN(VerifyProc)(JNIEnv *env, jobject obj, jint alg, jint keynum, jbyteArray data, jbyteArray sign)
{
    if (!initialised || data == NULL || sign == NULL) return RTN_ERR;
    unsigned char key[32], expected[SIG_LEN];
    int len, siglen;
    secret(keynum, key);
    unsigned char *buf = bytes(env, data, &len);
    unsigned char *sig = bytes(env, sign, &siglen);
    tag(key, alg, buf, len, expected);
    int ok = siglen == SIG_LEN && memcmp(sig, expected, SIG_LEN) == 0;
    free(buf);
    free(sig);
    return ok ? RTN_OK : RTN_ERR;
}

/* openflag 0 seals: a fresh nonce, then the data under the key and nonce (Setenvelopdata); 1 opens (Setopendata) */
JNIEXPORT jint JNICALL FN(EnvelopProc)(JNIEnv *env, jobject obj, jint alg, jint keynum, jint openflag, jbyteArray data)
{
    if (!initialised || data == NULL) return RTN_ERR;
    unsigned char key[32];
    int len;
    secret(keynum, key);
    unsigned char *buf = bytes(env, data, &len);
    jclass cls = (*env)->GetObjectClass(env, obj);
    if (openflag == 0) {
        unsigned char *out = malloc(len + NONCE_LEN);
        FILE *rnd = fopen("/dev/urandom", "rb");
        if (rnd == NULL || fread(out, 1, NONCE_LEN, rnd) != NONCE_LEN) { if (rnd) fclose(rnd); free(out); free(buf); return RTN_ERR; }
        fclose(rnd);
        for (int i = 0; i < len; i++) out[NONCE_LEN + i] = buf[i] ^ stream(key, out, i);
        hand_back(env, cls, "Setenvelopdata", out, len + NONCE_LEN);
        free(out);
    } else {
        if (len < NONCE_LEN) { free(buf); return RTN_ERR; }
        for (int i = 0; i < len - NONCE_LEN; i++) buf[NONCE_LEN + i] ^= stream(key, buf, i);
        hand_back(env, cls, "Setopendata", buf + NONCE_LEN, len - NONCE_LEN);
    }
    free(buf);
    return RTN_OK;
}

/* fresh key bytes: 140 public and 608 private random bytes */
JNIEXPORT jint JNICALL FN(CreatePariKey)(JNIEnv *env, jobject obj)
{
    if (!initialised) return RTN_ERR;
    unsigned char pub[140], pri[608];
    FILE *rnd = fopen("/dev/urandom", "rb");
    if (rnd == NULL) return RTN_ERR;
    int ok = fread(pub, 1, sizeof pub, rnd) == sizeof pub && fread(pri, 1, sizeof pri, rnd) == sizeof pri;
    fclose(rnd);
    if (!ok) return RTN_ERR;
    jclass cls = (*env)->GetObjectClass(env, obj);
    hand_back(env, cls, "Setpublickey", pub, sizeof pub);
    hand_back(env, cls, "Setprivatekey", pri, sizeof pri);
    return RTN_OK;
}
