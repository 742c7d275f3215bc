/* Stands for libdyla_unplugged (Unplugged's arranger behind com.garmetix.engine.UnpluggedNative), which can't be
 * had. A plain stand-in with no model inference: nativeCreate opens the two model files, nativeRender reads the
 * song (a 16-bit PCM WAV), tells the listener its progress and writes a softened (low-passed) stereo copy of it at
 * the output rate as the rendered WAV, with a JSON summary. It keeps no Opus library copy (no encoder here). */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct { int out_rate, ensemble; } Session;

static __thread char last_error[512];

static const char *ensembles[] = { "guitar", "piano", "guitar & piano" };

JNIEXPORT jboolean JNICALL Java_com_garmetix_engine_UnpluggedNative_nativeAvailable(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

static int readable(JNIEnv *env, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    if (f) fclose(f); else snprintf(last_error, sizeof last_error, "cannot open the model %s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f != NULL;
}

JNIEXPORT jlong JNICALL Java_com_garmetix_engine_UnpluggedNative_nativeCreate(JNIEnv *env, jobject self, jstring vocals,
        jstring accompaniment, jint threads, jint outRate, jint seed, jint ensemble) {
    if (!readable(env, vocals) || !readable(env, accompaniment)) return 0;
    if (outRate <= 0 || ensemble < 0 || ensemble > 2) { snprintf(last_error, sizeof last_error, "bad settings"); return 0; }
    Session *s = calloc(1, sizeof(Session));
    s->out_rate = outRate; s->ensemble = ensemble;
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_garmetix_engine_UnpluggedNative_nativeDestroy(JNIEnv *env, jobject self, jlong handle) {
    free((Session *) (intptr_t) handle);
}

JNIEXPORT jstring JNICALL Java_com_garmetix_engine_UnpluggedNative_nativeLastError(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, last_error);
}

/* The header, channel count, rate and data of a 16-bit PCM WAV; 0 when it is none. */
static long long read_wav(FILE *f, int *rate, int *ch, short **pcm) {
    unsigned char h[12], c[8], fm[16];
    int bits = 0;
    *ch = 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return 0;
    while (fread(c, 1, 8, f) == 8) {
        uint32_t size = c[4] | c[5] << 8 | c[6] << 16 | (uint32_t) c[7] << 24;
        if (!memcmp(c, "fmt ", 4) && size >= 16 && fread(fm, 1, 16, f) == 16) {
            *ch = fm[2] | fm[3] << 8; *rate = fm[4] | fm[5] << 8 | fm[6] << 16 | fm[7] << 24; bits = fm[14] | fm[15] << 8;
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(c, "data", 4)) {
            if (bits != 16 || *ch < 1 || *rate <= 0) return 0;
            long long frames = size / (2 * *ch);
            *pcm = malloc(sizeof(short) * *ch * (frames > 0 ? frames : 1));
            return fread(*pcm, sizeof(short) * *ch, frames, f);
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    return 0;
}

static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

JNIEXPORT jstring JNICALL Java_com_garmetix_engine_UnpluggedNative_nativeRender(JNIEnv *env, jobject self, jlong handle,
        jstring jsong, jstring jout, jobject listener, jstring keepOpus, jstring title, jstring artist, jstring album) {
    Session *s = (Session *) (intptr_t) handle;
    struct timespec t0, t1;
    clock_gettime(CLOCK_MONOTONIC, &t0);
    const char *song = (*env)->GetStringUTFChars(env, jsong, NULL), *out = (*env)->GetStringUTFChars(env, jout, NULL);
    jmethodID onProgress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onProgress", "(IF)Z");
    jstring result = NULL;
    short *pcm = NULL;
    int rate = 0, ch = 0;
    FILE *in = fopen(song, "rb"), *wav = NULL;
    long long frames = in ? read_wav(in, &rate, &ch, &pcm) : 0;
    if (frames <= 0) { snprintf(last_error, sizeof last_error, "cannot decode %s", song); goto done; }
    if (frames / rate > 720) { snprintf(last_error, sizeof last_error, "the song is too long"); goto done; }
    if (!(wav = fopen(out, "wb"))) { snprintf(last_error, sizeof last_error, "cannot write %s", out); goto done; }
    long long outFrames = frames * s->out_rate / rate;
    unsigned char h[44] = "RIFF____WAVEfmt ____________________data____";
    put32(h + 4, 36 + outFrames * 4); put32(h + 16, 16); h[20] = 1; h[21] = 0; h[22] = 2; h[23] = 0;
    put32(h + 24, s->out_rate); put32(h + 28, s->out_rate * 4); h[32] = 4; h[33] = 0; h[34] = 16; h[35] = 0;
    put32(h + 40, outFrames * 4);
    fwrite(h, 1, 44, wav);
    double soft = 0;
    for (long long i = 0; i < outFrames; i++) {
        long long k = i * rate / s->out_rate;
        double x = 0;
        for (int c = 0; c < ch; c++) x += pcm[k * ch + c];
        soft += 0.08 * (x / ch - soft);
        short v[2] = { (short) soft, (short) soft };
        fwrite(v, 2, 2, wav);
        if ((i % 8192 == 0 || i == outFrames - 1) &&
            !(*env)->CallBooleanMethod(env, listener, onProgress, (jint) 1, (jfloat) ((i + 1) / (double) outFrames))) {
            snprintf(last_error, sizeof last_error, "cancelled");
            goto done;
        }
    }
    clock_gettime(CLOCK_MONOTONIC, &t1);
    double took = (t1.tv_sec - t0.tv_sec) + (t1.tv_nsec - t0.tv_nsec) / 1e9;
    char json[512];
    snprintf(json, sizeof json, "{\"seconds\":%.3f,\"bpm\":0,\"beatsPerBar\":4,\"capo\":0,\"tuningCents\":0,"
        "\"chordConfidence\":0,\"totalS\":%.3f,\"splitS\":0,\"arrangement\":\"%s\",\"chart\":\"\","
        "\"keptError\":\"no Opus encoder in this build\",\"speed\":1.0}", (double) frames / rate, took, ensembles[s->ensemble]);
    result = (*env)->NewStringUTF(env, json);
done:
    if (wav) { fclose(wav); if (!result) remove(out); }
    if (in) fclose(in);
    free(pcm);
    (*env)->ReleaseStringUTFChars(env, jsong, song);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return result;
}
