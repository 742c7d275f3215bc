/*
 * Stand-in for libdyla_engine (the app's native audio engine, not to be had): the JNI functions of
 * com.garmetix.engine.NativeAudioEngine, NativeAnalyzer, NativeStemSplitter and voice.NativeVoice.
 * It plays no sound. It keeps real deck state: the loaded file (a RIFF/WAVE file; its header gives
 * the duration), playing or paused, a position that moves with the monotonic clock and the deck
 * rate while the output runs, the end of the track, crossfade transitions and scheduled events
 * (start deck, stop deck, crossfade curve) applied at their output frame. It also analyses WAV
 * files for tempo, beats and loudness, and splits WAV files into two stems.
 * Built by the Maven build with gcc (tools/build-native.sh) into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>
#include <unistd.h>
#include <pthread.h>
#include <math.h>

#define OUT_RATE 48000
#define OUT_CHANNELS 2
#define MAX_EVENTS 256

typedef struct {
    int loaded, playing, finished;
    char path[1024];
    double pos;          /* frames at the deck's output rate */
    long long duration;  /* frames at the deck's output rate; <0 unknown (stream without hint) */
    float rate, gain;
} Deck;

typedef struct { long long id, frame, duration; int kind, deck, flags; float a, b, c, d; } Event;

typedef struct {
    pthread_mutex_t lock;
    int running, restarts, stem_mode, bass_swap;
    long long out_base;      /* output frames rendered before the current run */
    long long run_start_ns;  /* monotonic time the current run (or last settle) began */
    double out_frame;        /* output frames rendered so far */
    double clock_trim_ppm;
    float crossfade, duck, master, rot_depth, rot_period;
    /* transition / curve fade */
    int tr_active; double tr_start; long long tr_len; float tr_from, tr_to;
    Deck deck[2];
    Event ev[MAX_EVENTS]; int nev; long long next_id; long long late;
} Engine;

typedef struct { int fd; long long length, read_head, wanted; int failed, interrupted, closed;
                 long long ranges[64][2]; int nranges; } Stream;

static long long now_ns(void) {
    struct timespec ts; clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Reads the WAV header of path: frames, rate, channels, bits. Returns 0 when it is no PCM WAV. */
static int wav_probe(const char *path, long long *frames, int *rate, int *channels, int *bits, long *data_off) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    unsigned char h[12];
    int ok = 0, fmt_seen = 0, block = 0;
    if (fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        unsigned char c[8];
        while (fread(c, 1, 8, f) == 8) {
            uint32_t size = c[4] | c[5] << 8 | c[6] << 16 | (uint32_t)c[7] << 24;
            if (!memcmp(c, "fmt ", 4)) {
                unsigned char fm[16];
                if (size < 16 || fread(fm, 1, 16, f) != 16) break;
                *channels = fm[2] | fm[3] << 8;
                *rate = fm[4] | fm[5] << 8 | fm[6] << 16 | fm[7] << 24;
                block = fm[12] | fm[13] << 8;
                *bits = fm[14] | fm[15] << 8;
                fmt_seen = 1;
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(c, "data", 4)) {
                if (fmt_seen && block > 0 && *rate > 0) {
                    *frames = size / block; *data_off = ftell(f); ok = 1;
                }
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    return ok;
}

static Engine *E(jlong h) { return (Engine *)(intptr_t)h; }

static void apply_event(Engine *e, Event *v) {
    if (v->kind == 1 && v->deck >= 0 && v->deck < 2) {
        Deck *d = &e->deck[v->deck];
        if (d->loaded && !d->finished) d->playing = 1;
    } else if (v->kind == 2 && v->deck >= 0 && v->deck < 2) {
        e->deck[v->deck].playing = 0;
    } else if (v->kind == 3) {
        int incoming = v->b >= v->a ? 1 : 0;
        if ((v->flags & 2) && e->deck[incoming].loaded && !e->deck[incoming].finished) e->deck[incoming].playing = 1;
        if (v->duration <= 0) { e->crossfade = v->b; e->tr_active = 0; }
        else { e->tr_active = 1; e->tr_start = e->out_frame; e->tr_len = v->duration; e->tr_from = v->a; e->tr_to = v->b; }
    }
}

/* Moves the output clock and every playing deck on to output frame target. */
static void advance_to(Engine *e, double target) {
    double delta = target - e->out_frame;
    if (delta <= 0) return;
    for (int i = 0; i < 2; i++) {
        Deck *d = &e->deck[i];
        if (!d->loaded || !d->playing) continue;
        d->pos += delta * d->rate;
        if (d->duration >= 0 && d->pos >= d->duration) { d->pos = (double)d->duration; d->playing = 0; d->finished = 1; }
    }
    e->out_frame = target;
    if (e->tr_active) {
        double t = (e->out_frame - e->tr_start) / (double)e->tr_len;
        if (t >= 1) { e->crossfade = e->tr_to; e->tr_active = 0; }
        else e->crossfade = (float)(e->tr_from + (e->tr_to - e->tr_from) * t);
    }
}

/* Brings the engine up to the present: the clock runs only while the output runs. */
static void settle(Engine *e) {
    if (!e->running) return;
    long long t = now_ns();
    double target = e->out_base + (t - e->run_start_ns) * (OUT_RATE / 1e9) * (1.0 + e->clock_trim_ppm / 1e6);
    for (;;) {
        int best = -1;
        for (int i = 0; i < e->nev; i++)
            if (e->ev[i].frame <= target && (best < 0 || e->ev[i].frame < e->ev[best].frame)) best = i;
        if (best < 0) break;
        Event v = e->ev[best];
        e->ev[best] = e->ev[--e->nev];
        if (v.frame < e->out_frame) e->late++;
        advance_to(e, v.frame > e->out_frame ? (double)v.frame : e->out_frame);
        apply_event(e, &v);
    }
    advance_to(e, target);
}

#define LOCKED(h) Engine *e = E(h); pthread_mutex_lock(&e->lock); settle(e);
#define UNLOCK pthread_mutex_unlock(&e->lock)
#define NAE(ret, name) JNIEXPORT ret JNICALL Java_com_garmetix_engine_NativeAudioEngine_##name

NAE(jlong, nativeCreate)(JNIEnv *env, jobject self) {
    Engine *e = calloc(1, sizeof(Engine));
    pthread_mutex_init(&e->lock, NULL);
    e->master = e->duck = 1; e->next_id = 1;
    for (int i = 0; i < 2; i++) { e->deck[i].rate = 1; e->deck[i].gain = 1; }
    return (jlong)(intptr_t)e;
}
NAE(void, nativeDestroy)(JNIEnv *env, jobject self, jlong h) { pthread_mutex_destroy(&E(h)->lock); free(E(h)); }
NAE(void, nativeBeginTransition)(JNIEnv *env, jobject self, jlong h, jlong frames, jfloat from, jfloat to,
                                 jfloat bassSwapAt, jboolean fadeThrough, jboolean startIncoming, jfloat handoff) {
    LOCKED(h)
    int incoming = to >= from ? 1 : 0;
    if (startIncoming && e->deck[incoming].loaded && !e->deck[incoming].finished) e->deck[incoming].playing = 1;
    if (frames <= 0) { e->crossfade = to; e->tr_active = 0; }
    else { e->tr_active = 1; e->tr_start = e->out_frame; e->tr_len = frames; e->tr_from = from; e->tr_to = to; e->crossfade = from; }
    UNLOCK;
}
NAE(void, nativeCancelTransition)(JNIEnv *env, jobject self, jlong h) { LOCKED(h) e->tr_active = 0; UNLOCK; }
NAE(void, nativeCancelAllScheduled)(JNIEnv *env, jobject self, jlong h) { LOCKED(h) e->nev = 0; UNLOCK; }
NAE(jboolean, nativeCancelScheduled)(JNIEnv *env, jobject self, jlong h, jlong id) {
    LOCKED(h)
    jboolean found = JNI_FALSE;
    for (int i = 0; i < e->nev; i++) if (e->ev[i].id == id) { e->ev[i] = e->ev[--e->nev]; found = JNI_TRUE; break; }
    UNLOCK; return found;
}
NAE(jboolean, nativeTransitionActive)(JNIEnv *env, jobject self, jlong h) { LOCKED(h) jboolean r = e->tr_active; UNLOCK; return r; }
NAE(void, nativeSetCrossfade)(JNIEnv *env, jobject self, jlong h, jfloat p) { LOCKED(h) e->crossfade = p; e->tr_active = 0; UNLOCK; }
NAE(void, nativeSetDuckGain)(JNIEnv *env, jobject self, jlong h, jfloat g) { LOCKED(h) e->duck = g; UNLOCK; }
NAE(void, nativeSetMasterGain)(JNIEnv *env, jobject self, jlong h, jfloat g) { LOCKED(h) e->master = g; UNLOCK; }
NAE(void, nativeSetRotation)(JNIEnv *env, jobject self, jlong h, jfloat depth, jfloat period) { LOCKED(h) e->rot_depth = depth; e->rot_period = period; UNLOCK; }

/* Streams: byte-range bookkeeping for a growing file the caller downloads into. The Kotlin side
   declares these internal, so their JVM names carry the module's suffix ($dyla, "_00024dyla"). */
#define NAS(ret, name) JNIEXPORT ret JNICALL Java_com_garmetix_engine_NativeAudioEngine_##name##_00024dyla
NAS(jlong, nativeStreamOpen)(JNIEnv *env, jobject self, jint fd) {
    int own = dup(fd);
    if (own < 0) return 0;
    Stream *s = calloc(1, sizeof(Stream)); s->fd = own; s->length = -1;
    return (jlong)(intptr_t)s;
}
#define S(x) ((Stream *)(intptr_t)(x))
NAS(void, nativeStreamAddRange)(JNIEnv *env, jobject self, jlong st, jlong start, jlong end) {
    Stream *s = S(st);
    if (s->nranges < 64) { s->ranges[s->nranges][0] = start; s->ranges[s->nranges][1] = end; s->nranges++; }
    /* the reader consumes what is contiguous from the read head */
    for (int moved = 1; moved;) {
        moved = 0;
        for (int i = 0; i < s->nranges; i++)
            if (s->ranges[i][0] <= s->read_head && s->ranges[i][1] > s->read_head) { s->read_head = s->ranges[i][1]; moved = 1; }
    }
    s->wanted = s->read_head;
}
NAS(void, nativeStreamClose)(JNIEnv *env, jobject self, jlong st) { if (st) { close(S(st)->fd); free(S(st)); } }
NAS(void, nativeStreamFail)(JNIEnv *env, jobject self, jlong st) { if (st) S(st)->failed = 1; }
NAS(void, nativeStreamInterrupt)(JNIEnv *env, jobject self, jlong st, jboolean b) { if (st) S(st)->interrupted = b; }
NAS(jlong, nativeStreamReadHead)(JNIEnv *env, jobject self, jlong st) { return st ? S(st)->read_head : 0; }
NAS(void, nativeStreamSetLength)(JNIEnv *env, jobject self, jlong st, jlong len) { if (st) S(st)->length = len; }
NAS(jlong, nativeStreamWanted)(JNIEnv *env, jobject self, jlong st) { return st ? S(st)->wanted : 0; }

static void deck_reset(Deck *d) { d->loaded = d->playing = d->finished = 0; d->pos = 0; d->duration = 0; d->path[0] = 0; }

NAE(jboolean, nativeDeckLoad)(JNIEnv *env, jobject self, jlong h, jint deck, jstring jpath, jint rate, jint ch) {
    if (deck < 0 || deck > 1 || !jpath) return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    long long frames = 0; int frate = 0, fch = 0, bits = 0; long off = 0;
    int ok = wav_probe(path, &frames, &frate, &fch, &bits, &off);
    LOCKED(h)
    Deck *d = &e->deck[deck];
    deck_reset(d);
    if (ok) {
        int out = rate > 0 ? rate : OUT_RATE;
        d->loaded = 1;
        d->duration = frames * out / frate;
        snprintf(d->path, sizeof d->path, "%s", path);
    }
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}
NAE(jboolean, nativeDeckLoadStream)(JNIEnv *env, jobject self, jlong h, jint deck, jlong st, jlong hintUs,
                                    jint rate, jint ch, jlong startFrame) {
    if (deck < 0 || deck > 1 || !st || S(st)->failed) return JNI_FALSE;
    LOCKED(h)
    Deck *d = &e->deck[deck];
    deck_reset(d);
    int out = rate > 0 ? rate : OUT_RATE;
    d->loaded = 1;
    d->duration = hintUs > 0 ? hintUs * out / 1000000LL : -1;
    d->pos = startFrame > 0 ? (double)startFrame : 0;
    UNLOCK;
    return JNI_TRUE;
}
NAE(void, nativeDeckUnload)(JNIEnv *env, jobject self, jlong h, jint deck) {
    if (deck < 0 || deck > 1) return;
    LOCKED(h) deck_reset(&e->deck[deck]); UNLOCK;
}
NAE(void, nativeDeckSetPlaying)(JNIEnv *env, jobject self, jlong h, jint deck, jboolean p) {
    if (deck < 0 || deck > 1) return;
    LOCKED(h)
    Deck *d = &e->deck[deck];
    if (!p) d->playing = 0;
    else if (d->loaded && !d->finished) d->playing = 1;
    UNLOCK;
}
NAE(jboolean, nativeDeckIsPlaying)(JNIEnv *env, jobject self, jlong h, jint deck) {
    if (deck < 0 || deck > 1) return JNI_FALSE;
    LOCKED(h) jboolean r = e->deck[deck].playing; UNLOCK; return r;
}
NAE(void, nativeDeckSetRate)(JNIEnv *env, jobject self, jlong h, jint deck, jfloat r) {
    if (deck < 0 || deck > 1 || !(r > 0)) return;
    LOCKED(h) e->deck[deck].rate = r; UNLOCK;
}
NAE(void, nativeDeckSetGain)(JNIEnv *env, jobject self, jlong h, jint deck, jfloat g) {
    if (deck < 0 || deck > 1) return;
    LOCKED(h) e->deck[deck].gain = g; UNLOCK;
}
NAE(jboolean, nativeDeckSeek)(JNIEnv *env, jobject self, jlong h, jint deck, jlong frame) {
    if (deck < 0 || deck > 1 || frame < 0) return JNI_FALSE;
    LOCKED(h)
    Deck *d = &e->deck[deck];
    jboolean ok = d->loaded && (d->duration < 0 || frame <= d->duration);
    if (ok) { d->pos = (double)frame; d->finished = d->duration >= 0 && frame >= d->duration; if (d->finished) d->playing = 0; }
    UNLOCK; return ok;
}
NAE(jboolean, nativeDeckFinished)(JNIEnv *env, jobject self, jlong h, jint deck) {
    if (deck < 0 || deck > 1) return JNI_FALSE;
    LOCKED(h) jboolean r = e->deck[deck].finished; UNLOCK; return r;
}
NAE(jlong, nativeDeckPositionFrames)(JNIEnv *env, jobject self, jlong h, jint deck) {
    if (deck < 0 || deck > 1) return 0;
    LOCKED(h) jlong r = (jlong)e->deck[deck].pos; UNLOCK; return r;
}
NAE(jlong, nativeDeckDurationFrames)(JNIEnv *env, jobject self, jlong h, jint deck) {
    if (deck < 0 || deck > 1) return 0;
    LOCKED(h) jlong r = e->deck[deck].duration > 0 ? e->deck[deck].duration : 0; UNLOCK; return r;
}
/* Slot 1, the mix frame heard at out_frame, is out_frame itself: the stand-in has no output latency. */
NAE(void, nativeTimeline)(JNIEnv *env, jobject self, jlong h, jdoubleArray out) {
    LOCKED(h)
    jdouble v[7] = { e->out_frame, e->out_frame, e->out_frame, e->deck[0].pos, e->deck[1].pos, e->clock_trim_ppm, (double)e->late };
    UNLOCK;
    jsize n = (*env)->GetArrayLength(env, out);
    (*env)->SetDoubleArrayRegion(env, out, 0, n < 7 ? n : 7, v);
}
/* No hardware presentation timestamps without a device: reports none. */
NAE(jboolean, nativePresentation)(JNIEnv *env, jobject self, jlong h, jlongArray out) { return JNI_FALSE; }
NAE(void, nativeSetClockTrim)(JNIEnv *env, jobject self, jlong h, jdouble ppm) {
    LOCKED(h)
    if (e->running) { e->out_base = (long long)e->out_frame; e->run_start_ns = now_ns(); }
    e->clock_trim_ppm = ppm;
    UNLOCK;
}
NAE(void, nativeSetStemMode)(JNIEnv *env, jobject self, jlong h, jboolean on) { LOCKED(h) e->stem_mode = on; UNLOCK; }
NAE(void, nativeSetBassSwapEnabled)(JNIEnv *env, jobject self, jlong h, jboolean on) { LOCKED(h) e->bass_swap = on; UNLOCK; }
NAE(jboolean, nativeStart)(JNIEnv *env, jobject self, jlong h, jint profile) {
    LOCKED(h)
    if (!e->running) { e->running = 1; e->out_base = (long long)e->out_frame; e->run_start_ns = now_ns(); }
    UNLOCK; return JNI_TRUE;
}
NAE(void, nativeStop)(JNIEnv *env, jobject self, jlong h) { LOCKED(h) e->running = 0; UNLOCK; }
NAE(jboolean, nativeIsRunning)(JNIEnv *env, jobject self, jlong h) { return E(h)->running; }
NAE(jint, nativeSampleRate)(JNIEnv *env, jobject self, jlong h) { return OUT_RATE; }
NAE(jint, nativeFramesPerBurst)(JNIEnv *env, jobject self, jlong h) { return 192; }
NAE(jint, nativeChannelCount)(JNIEnv *env, jobject self, jlong h) { return OUT_CHANNELS; }
NAE(jint, nativeXRunCount)(JNIEnv *env, jobject self, jlong h) { return 0; }
NAE(jstring, nativeBackend)(JNIEnv *env, jobject self, jlong h) { return (*env)->NewStringUTF(env, "stub"); }
NAE(jint, nativeRestartCount)(JNIEnv *env, jobject self, jlong h) { return E(h)->restarts; }
NAE(jint, nativeRendersBeforeReconfigure)(JNIEnv *env, jobject self, jlong h) { return 0; }
NAE(jlong, nativeSchedule)(JNIEnv *env, jobject self, jlong h, jlong frame, jint kind, jint deck, jlong dur,
                           jfloat a, jfloat b, jfloat c, jfloat d, jint flags) {
    LOCKED(h)
    jlong id = 0;
    if (e->nev < MAX_EVENTS && kind >= 1 && kind <= 3) {
        Event *v = &e->ev[e->nev++];
        v->id = id = e->next_id++; v->frame = frame; v->kind = kind; v->deck = deck; v->duration = dur;
        v->a = a; v->b = b; v->c = c; v->d = d; v->flags = flags;
    }
    settle(e); /* an event already due applies now */
    UNLOCK; return id;
}

/* Reads a 16-bit PCM WAV as mono floats; returns the frame count (0 when unreadable). */
static long long read_mono(const char *path, float **out, int *rate) {
    long long frames = 0; int ch = 0, bits = 0; long off = 0;
    if (!wav_probe(path, &frames, rate, &ch, &bits, &off) || bits != 16 || ch < 1 || frames <= 0) return 0;
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    fseek(f, off, SEEK_SET);
    short *pcm = malloc(sizeof(short) * ch * frames);
    frames = fread(pcm, sizeof(short) * ch, frames, f);
    fclose(f);
    *out = malloc(sizeof(float) * (frames > 0 ? frames : 1));
    for (long long i = 0; i < frames; i++) {
        float m = 0;
        for (int c = 0; c < ch; c++) m += pcm[i * ch + c] / 32768.0f;
        (*out)[i] = m / ch;
    }
    free(pcm);
    return frames;
}

/* Autocorrelation of the onset envelope at lag l; an onset meets its partner within a hop either way. */
static double onset_corr(const double *onset, long long nh, int l) {
    double a = 0;
    for (long long h = l + 1; h < nh; h++) a += onset[h] * fmax(onset[h - l], fmax(onset[h - l - 1], onset[h - l + 1]));
    return a;
}

/*
 * Beat analysis of a WAV file: tempo from the autocorrelation of the onset envelope (of the energy
 * smoothed over four hops, so a low tone's ripple within a hop is no onset; 60-180 BPM; an
 * onset meets its partner within a hop either way, so a beat that falls between hops keeps its lag;
 * the beat before its multiples, refined at a multiple to a fraction of a hop), a beat grid on the
 * strongest phase, bars of four beats, phrases of eight bars, loudness from the mean power. Layout
 * as NativeAnalyzer reads it: a 23-slot header, then beats, bars, phrase energies and phrase bounds.
 * Returns null for unreadable files or fewer than eight beats.
 */
JNIEXPORT jlongArray JNICALL Java_com_garmetix_engine_NativeAnalyzer_nativeAnalyzeFile(JNIEnv *env, jobject self, jstring jp) {
    const char *path = (*env)->GetStringUTFChars(env, jp, NULL);
    float *x = NULL; int sr = 0;
    long long n = read_mono(path, &x, &sr);
    (*env)->ReleaseStringUTFChars(env, jp, path);
    if (n <= 0) return NULL;
    const int hop = 128;
    long long nh = n / hop;
    double *env_ = calloc(nh + 1, sizeof(double)), *onset = calloc(nh + 1, sizeof(double));
    double power = 0, peak = 0, smooth = 0;
    for (long long h = 0; h < nh; h++) {
        double e = 0;
        for (int i = 0; i < hop; i++) { double v = x[h * hop + i]; e += v * v; if (fabs(v) > peak) peak = fabs(v); }
        power += e; smooth += (e - smooth) / 4; env_[h] = sqrt(smooth / hop);
        onset[h] = h > 0 && env_[h] > env_[h - 1] ? env_[h] - env_[h - 1] : 0;
    }
    free(x);
    jlongArray result = NULL;
    int minLag = (int)(60.0 * sr / (180.0 * hop)), maxLag = (int)(60.0 * sr / (60.0 * hop)) + 1;
    if (minLag < 1) minLag = 1;
    double ac0 = 0, best = -1, *ac = calloc(maxLag + 2, sizeof(double)); int lag = 0;
    for (long long h = 0; h < nh; h++) ac0 += onset[h] * onset[h];
    for (int l = minLag; l <= maxLag && l < nh; l++)
        if ((ac[l] = onset_corr(onset, nh, l)) > best) { best = ac[l]; lag = l; }
    /* Two or three beats line up as well as one: a third or a half of the lag that correlates at
     * least a quarter as well is the beat (so a kick and a snare down to an eighth as strong alternate). */
    for (int d = 3, l; d >= 2; d--)
        if ((l = (int)lround((double)lag / d)) > 0 && fmax(ac[l - 1], fmax(ac[l], ac[l + 1])) > best / 4) lag = l;
    free(ac);
    /* The beat to a fraction of a hop: the best lag near its m-th multiple, over m. */
    int m = lag > 0 ? (int)fmin(8, nh / (2 * lag)) : 0;
    double period = lag, bestM = 0;
    for (int l = m * (lag - 2); m > 1 && l <= m * (lag + 2); l++) {
        double a = onset_corr(onset, nh, l);
        if (a > bestM) { bestM = a; period = (double)l / m; }
    }
    if (lag > 0 && ac0 > 0) {
        int phase = 0; double bestPhase = -1;
        for (int p = 0; p < lag; p++) {
            double sum = 0;
            for (double h = p; h < nh; h += period) sum += onset[(long long)h];
            if (sum > bestPhase) { bestPhase = sum; phase = p; }
        }
        double beatFrames = period * hop;
        int nBeats = 0;
        for (double b = phase * (double)hop; b < n; b += beatFrames) nBeats++;
        if (nBeats >= 8) {
            int nBars = (nBeats + 3) / 4, beatsPerPhrase = 32, nPhrases = (nBeats + beatsPerPhrase - 1) / beatsPerPhrase;
            int nSeg = nPhrases + 1, total = 23 + nBeats + nBars + nPhrases + nSeg;
            jlong *o = calloc(total, sizeof(jlong));
            double bpm = 60.0 * sr / beatFrames, meanSquare = power / (double)(nh * hop);
            double lufs = meanSquare > 0 ? -0.691 + 10 * log10(meanSquare) : -70;
            o[0] = 1; o[1] = llround(bpm * 1000); o[2] = llround(fmin(1.0, best / ac0) * 1000); o[3] = 4;
            o[4] = llround(phase * (double)hop / sr * 1000); o[5] = 1; o[8] = nBeats; o[9] = nBars; o[10] = beatsPerPhrase;
            o[15] = meanSquare > 0 && peak > 0 ? llround(20 * log10(peak / sqrt(meanSquare)) * 1000) : 0;
            o[16] = nPhrases; o[21] = llround(lufs * 1000); o[22] = nSeg;
            for (int i = 0; i < nBeats; i++) o[23 + i] = llround(phase * (double)hop + i * beatFrames);
            for (int i = 0; i < nBars; i++) o[23 + nBeats + i] = o[23 + i * 4];
            o[17] = o[23 + nBeats]; o[18] = o[23 + nBeats + nBars - 1];
            o[19] = llround(beatsPerPhrase * beatFrames); o[20] = o[17];
            double maxE = 0, *pe = calloc(nPhrases, sizeof(double));
            for (int p = 0; p < nPhrases; p++) {
                long long from = o[23 + p * beatsPerPhrase] / hop, to = p + 1 < nPhrases ? o[23 + (p + 1) * beatsPerPhrase] / hop : nh;
                for (long long h = from; h < to && h < nh; h++) pe[p] += env_[h];
                pe[p] /= (to > from ? to - from : 1);
                if (pe[p] > maxE) maxE = pe[p];
            }
            for (int p = 0; p < nPhrases; p++) o[23 + nBeats + nBars + p] = maxE > 0 ? llround(pe[p] / maxE * 1000) : 0;
            for (int p = 0; p < nPhrases; p++) o[23 + nBeats + nBars + nPhrases + p] = o[23 + p * beatsPerPhrase];
            o[total - 1] = n;
            free(pe);
            result = (*env)->NewLongArray(env, total);
            (*env)->SetLongArrayRegion(env, result, 0, total, o);
            free(o);
        }
    }
    free(env_); free(onset);
    return result;
}

/* Stem export: splits a 16-bit PCM WAV into a smoothed (harmonic) and a residual (percussive) WAV. */
static char last_export_error[256];

static void write_wav_header(FILE *f, int rate, int ch, long long frames) {
    uint32_t data = (uint32_t)(frames * ch * 2), v;
    fwrite("RIFF", 1, 4, f); v = 36 + data; fwrite(&v, 4, 1, f); fwrite("WAVEfmt ", 1, 8, f);
    v = 16; fwrite(&v, 4, 1, f);
    uint16_t fmt = 1, chs = ch, block = ch * 2, bits = 16;
    fwrite(&fmt, 2, 1, f); fwrite(&chs, 2, 1, f); v = rate; fwrite(&v, 4, 1, f);
    v = rate * ch * 2; fwrite(&v, 4, 1, f); fwrite(&block, 2, 1, f); fwrite(&bits, 2, 1, f);
    fwrite("data", 1, 4, f); fwrite(&data, 4, 1, f);
}

JNIEXPORT jlongArray JNICALL Java_com_garmetix_engine_NativeStemSplitter_nativeExportStems(
        JNIEnv *env, jobject self, jstring jsrc, jstring jh, jstring jp, jint outRate, jobject listener) {
    jlong res[3] = { 0, 0, 0 };
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *hp = (*env)->GetStringUTFChars(env, jh, NULL);
    const char *pp = (*env)->GetStringUTFChars(env, jp, NULL);
    long long frames = 0; int rate = 0, ch = 0, bits = 0; long off = 0;
    FILE *in = NULL, *fh = NULL, *fp = NULL;
    jmethodID onProgress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onProgress", "(F)Z");
    if (!wav_probe(src, &frames, &rate, &ch, &bits, &off) || bits != 16) {
        snprintf(last_export_error, sizeof last_export_error, "not a 16-bit PCM WAV file: %s", src);
        goto done;
    }
    in = fopen(src, "rb"); fh = fopen(hp, "wb"); fp = fopen(pp, "wb");
    if (!in || !fh || !fp) { snprintf(last_export_error, sizeof last_export_error, "cannot open stem files"); goto done; }
    fseek(in, off, SEEK_SET);
    long long outFrames = frames * outRate / rate;
    write_wav_header(fh, outRate, ch, outFrames); write_wav_header(fp, outRate, ch, outFrames);
    short *buf = malloc(sizeof(short) * ch * frames);
    long long got = fread(buf, sizeof(short) * ch, frames, in);
    double smooth[16] = { 0 };
    for (long long i = 0; i < outFrames; i++) {
        long long s = i * rate / outRate; if (s >= got) s = got - 1;
        for (int c = 0; c < ch && c < 16; c++) {
            double x = s >= 0 ? buf[s * ch + c] : 0;
            smooth[c] += 0.05 * (x - smooth[c]);
            short hv = (short)smooth[c], pv = (short)(x - smooth[c] > 32767 ? 32767 : x - smooth[c] < -32768 ? -32768 : x - smooth[c]);
            fwrite(&hv, 2, 1, fh); fwrite(&pv, 2, 1, fp);
        }
        if ((i % 4096 == 0 || i == outFrames - 1) && onProgress &&
            !(*env)->CallBooleanMethod(env, listener, onProgress, (jfloat)((i + 1) / (double)outFrames))) {
            free(buf); res[0] = -1; snprintf(last_export_error, sizeof last_export_error, "cancelled"); goto done;
        }
    }
    free(buf);
    res[0] = 1; res[1] = outFrames * 1000000LL / outRate; res[2] = outFrames;
done:
    if (in) fclose(in);
    if (fh) fclose(fh);
    if (fp) fclose(fp);
    if (res[0] != 1) { remove(hp); remove(pp); }
    (*env)->ReleaseStringUTFChars(env, jsrc, src); (*env)->ReleaseStringUTFChars(env, jh, hp); (*env)->ReleaseStringUTFChars(env, jp, pp);
    jlongArray arr = (*env)->NewLongArray(env, 3);
    (*env)->SetLongArrayRegion(env, arr, 0, 3, res);
    return arr;
}
JNIEXPORT jstring JNICALL Java_com_garmetix_engine_NativeStemSplitter_nativeLastExportError(JNIEnv *env, jobject self) {
    return last_export_error[0] ? (*env)->NewStringUTF(env, last_export_error) : NULL;
}

/* Voice: no Opus codec and no microphone here. Output runs and counts what it is given; capture
 * gives one packet of Opus silence (3 bytes) every 20 ms while it runs. */
typedef struct { int output, muted, bitrate, pushed, played, capturing, captured; long long next_ns; } Voice;
#define V(h) ((Voice *)(intptr_t)(h))
#define NV(ret, name) JNIEXPORT ret JNICALL Java_com_garmetix_engine_voice_NativeVoice_##name
NV(jlong, nativeCreate)(JNIEnv *env, jobject self) { return (jlong)(intptr_t)calloc(1, sizeof(Voice)); }
NV(void, nativeDestroy)(JNIEnv *env, jobject self, jlong h) { free(V(h)); }
NV(void, nativeDiscard)(JNIEnv *env, jobject self, jlong h) { if (h) V(h)->pushed = V(h)->played; }
NV(jboolean, nativeStartOutput)(JNIEnv *env, jobject self, jlong h) { if (!h) return JNI_FALSE; V(h)->output = 1; return JNI_TRUE; }
NV(void, nativeStopOutput)(JNIEnv *env, jobject self, jlong h) { if (h) V(h)->output = 0; }
NV(void, nativePauseOutput)(JNIEnv *env, jobject self, jlong h) { if (h) V(h)->output = 0; }
NV(jboolean, nativeOutputRunning)(JNIEnv *env, jobject self, jlong h) { return h && V(h)->output; }
static long long voice_now_ns(void) { struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t); return t.tv_sec * 1000000000LL + t.tv_nsec; }
NV(jboolean, nativePrepareCapture)(JNIEnv *env, jobject self, jlong h) { return h ? JNI_TRUE : JNI_FALSE; }
NV(jboolean, nativeStartCapture)(JNIEnv *env, jobject self, jlong h, jint br) {
    if (!h) return JNI_FALSE;
    V(h)->capturing = 1; V(h)->bitrate = br; V(h)->next_ns = voice_now_ns() + 20000000LL; return JNI_TRUE;
}
NV(void, nativeReleaseCapture)(JNIEnv *env, jobject self, jlong h) { if (h) V(h)->capturing = 0; }
NV(void, nativeStopCapture)(JNIEnv *env, jobject self, jlong h) { if (h) V(h)->capturing = 0; }
NV(jboolean, nativePush)(JNIEnv *env, jobject self, jlong h, jbyteArray b, jint off, jint len) {
    if (!h || !V(h)->output || len <= 0) return JNI_FALSE;
    V(h)->pushed++; V(h)->played++; return JNI_TRUE;
}
NV(jint, nativeReadPacket)(JNIEnv *env, jobject self, jlong h, jbyteArray into, jint timeoutMs) {
    if (!h || !V(h)->capturing) return -1;
    long long wait = V(h)->next_ns - voice_now_ns();
    if (wait > timeoutMs * 1000000LL) { usleep(timeoutMs * 1000); return 0; }
    if (wait > 0) usleep(wait / 1000);
    V(h)->next_ns += 20000000LL;
    jbyte silence[3] = { (jbyte)0xF8, (jbyte)0xFF, (jbyte)0xFE };
    if ((*env)->GetArrayLength(env, into) < 3) return 0;
    (*env)->SetByteArrayRegion(env, into, 0, 3, silence);
    V(h)->captured++;
    return 3;
}
NV(void, nativeSetMuted)(JNIEnv *env, jobject self, jlong h, jboolean m) { if (h) V(h)->muted = m; }
NV(void, nativeSetBitrate)(JNIEnv *env, jobject self, jlong h, jint br) { if (h) V(h)->bitrate = br; }
NV(void, nativeStats)(JNIEnv *env, jobject self, jlong h, jintArray into) {
    jint s[10] = { 0 };
    if (h) { s[0] = V(h)->pushed; s[1] = V(h)->played; s[5] = V(h)->captured; }
    jsize n = (*env)->GetArrayLength(env, into);
    (*env)->SetIntArrayRegion(env, into, 0, n < 10 ? n : 10, s);
}
NV(jboolean, nativePlaying)(JNIEnv *env, jobject self, jlong h) { return JNI_FALSE; }
NV(void, nativeLevels)(JNIEnv *env, jobject self, jlong h, jfloatArray into) {
    jsize n = (*env)->GetArrayLength(env, into);
    float z[16] = { 0 };
    (*env)->SetFloatArrayRegion(env, into, 0, n < 16 ? n : 16, z);
}
