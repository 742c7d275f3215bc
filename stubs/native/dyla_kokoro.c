/* Stands for libdyla_kokoro (the Kokoro speech core behind com.garmetix.engine.KokoroNative), which
 * can't be had. A plain stand-in: create() opens the model file, synthesize() turns each phoneme
 * token into a short voiced tone (pitch from the token id, colour from the style vector, length
 * from the speed) at 24 kHz, so the speech pipeline runs end to end. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define RATE 24000

typedef struct { volatile int cancelled; } Session;

JNIEXPORT jboolean JNICALL Java_com_garmetix_engine_KokoroNative_availableNative(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_garmetix_engine_KokoroNative_create(JNIEnv *env, jobject self, jstring path, jint threads) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "Cannot open the Kokoro model");
        return 0;
    }
    fclose(f);
    return (jlong) (intptr_t) calloc(1, sizeof(Session));
}

JNIEXPORT jfloatArray JNICALL Java_com_garmetix_engine_KokoroNative_synthesize(JNIEnv *env, jobject self, jlong handle,
        jlongArray tokens, jfloatArray style, jfloat speed) {
    Session *s = (Session *) (intptr_t) handle;
    if (s == NULL || speed <= 0.0f) return NULL;
    s->cancelled = 0;
    jsize n = (*env)->GetArrayLength(env, tokens);
    jsize ns = (*env)->GetArrayLength(env, style);
    jlong *ids = (*env)->GetLongArrayElements(env, tokens, NULL);
    jfloat *st = (*env)->GetFloatArrayElements(env, style, NULL);
    double colour = 0.0;
    for (jsize i = 0; i < ns; i++) colour += fabs(st[i]);
    colour = ns > 0 ? colour / ns : 0.0;
    int seg = (int) (RATE * 0.07 / speed);
    float *out = malloc(sizeof(float) * (size_t) (seg > 0 ? seg : 1) * (size_t) (n > 0 ? n : 1));
    jsize len = 0;
    for (jsize t = 0; t < n && !s->cancelled; t++) {
        double freq = 90.0 + (double) (ids[t] % 64) * 12.0 + colour * 40.0;
        for (int i = 0; i < seg; i++) {
            double env_ = 0.5 - 0.5 * cos(2.0 * M_PI * i / seg);
            double ph = 2.0 * M_PI * freq * i / RATE;
            out[len++] = ids[t] == 0 ? 0.0f : (float) (0.3 * env_ * (sin(ph) + 0.3 * sin(3.0 * ph)));
        }
    }
    (*env)->ReleaseLongArrayElements(env, tokens, ids, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, style, st, JNI_ABORT);
    jfloatArray result = NULL;
    if (!s->cancelled) {
        result = (*env)->NewFloatArray(env, len);
        (*env)->SetFloatArrayRegion(env, result, 0, len, out);
    }
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_com_garmetix_engine_KokoroNative_cancel(JNIEnv *env, jobject self, jlong handle) {
    Session *s = (Session *) (intptr_t) handle;
    if (s != NULL) s->cancelled = 1;
}

JNIEXPORT void JNICALL Java_com_garmetix_engine_KokoroNative_destroy(JNIEnv *env, jobject self, jlong handle) {
    free((Session *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_garmetix_engine_KokoroNative_purgeFreedMemory(JNIEnv *env, jobject self) {}
