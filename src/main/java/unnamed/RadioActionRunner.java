/*
 * Kotlin no-argument callback that performs one of several actions on an OfflineRadioHost, chosen
 * by the action byte given at construction, and always returns Unit. The actions start or stop a
 * spoken session, prepare voices for radio or news, duck music, clear a finished session or tear
 * the host down, changing the host's state flow, session, engine flags and pending timeout
 * directly. The voice-preparing actions set a status, post a PrepareTimeout on the host handler,
 * store it as timeoutRunnable and then load bundled voices under the same epoch.
 */
package unnamed;

import java.util.Collection;

import kotlin.Unit;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;

public final class RadioActionRunner implements Function0 {
    public final byte action;
    public final OfflineRadioHost model;

    public RadioActionRunner(OfflineRadioHost offlineRadioHost, byte action) {
        this.action = action;
        this.model = offlineRadioHost;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        OfflineRadioHost offlineRadioHost = this.model;
        switch (this.action) {
            case 0:
                // Action 0: an active host speaks its fixed offline greeting, and an inactive host
                // is stopped only when it is not busy.
                if (offlineRadioHost.stateFlow.getValue().getActive()) {
                    offlineRadioHost.startSession("This is your Nimbo DJ. Your music, mixed your way. This voice works offline.", true);
                } else if (!offlineRadioHost.stateFlow.getValue().getBusy()) {
                    offlineRadioHost.stopNow();
                }
                return unit;
            case 1:
                // Action 1 silences and shuts down speech and refreshes TTS services before the
                // voice checks below.
                offlineRadioHost.clearSession();
                offlineRadioHost.stopSpeech();
                offlineRadioHost.shutdownTts();
                offlineRadioHost.queryTtsServices();
                boolean hasCodecVoice = CodecEntry.findByName(offlineRadioHost.resolveEngine()) != null || CodecEntry.findByName(offlineRadioHost.resolveNewsEngine()) != null;
                // The codec flag is set when either the main or the news engine name matches a
                // CodecEntry. The Kokoro flag is also true whenever resolveEngine returns null.
                boolean hasKokoroVoice = offlineRadioHost.resolveEngine() != null ? VoiceQuality.findByKey(offlineRadioHost.resolveEngine()) != null || VoiceQuality.findByKey(offlineRadioHost.resolveNewsEngine()) != null : true;
                // Engines for a voice kind that is not selected are released and their ready flags
                // reset.
                if (!hasCodecVoice) {
                    offlineRadioHost.androidEngine.releaseModels();
                    offlineRadioHost.vitsReady = false;
                }
                if (!hasKokoroVoice) {
                    offlineRadioHost.bundledEngine.release();
                    offlineRadioHost.bundledVoicesReady = false;
                }
                if (hasCodecVoice || hasKokoroVoice) {
                    // Unlike action 3, this reuses the current epoch rather than advancing it.
                    long epoch = offlineRadioHost.epoch;
                    offlineRadioHost.state.setValue(PlayerUiState.copy(offlineRadioHost.stateFlow.getValue(), null, "Preparing radio voices…", false, true, false, false, null, null, null, null, 1009));
                    PrepareTimeout timeout = new PrepareTimeout(epoch, offlineRadioHost, (byte) 0);
                    // Wait as long as the slowest voice may take to load, at least one minute.
                    CodecEntry newsCodec = CodecEntry.findByName(offlineRadioHost.resolveNewsEngine());
                    long newsCodecDelay = newsCodec != null ? newsCodec.loadTimeoutMs : 0L;
                    CodecEntry codec = CodecEntry.findByName(offlineRadioHost.resolveEngine());
                    long codecDelay = codec != null ? codec.loadTimeoutMs : 0L;
                    VoiceQuality kokoro = VoiceQuality.findByKey(offlineRadioHost.resolveEngine());
                    long kokoroDelay = kokoro != null ? kokoro.loadTimeoutMs : 0L;
                    VoiceQuality newsKokoro = VoiceQuality.findByKey(offlineRadioHost.resolveNewsEngine());
                    // Example: codec 30000, Kokoro 45000 and no news voices give max(0, 30000,
                    // 45000, 0, 60000) = 60000 ms, while a 120000 ms load timeout would raise the
                    // delay to 120000.
                    offlineRadioHost.handler.postDelayed(timeout, ComparisonsKt.maxOf(newsCodecDelay, new long[]{codecDelay, kokoroDelay, newsKokoro != null ? newsKokoro.loadTimeoutMs : 0L, 60000L}));
                    offlineRadioHost.timeoutRunnable = timeout;
                    offlineRadioHost.loadBundledVoice(epoch, hasCodecVoice, hasKokoroVoice);
                } else {
                    // When neither voice kind is needed, the host probes voices instead of loading
                    // them.
                    offlineRadioHost.probeVoices(null);
                }
                return unit;
            case 5:
                // Action 5 clears the session when music is ducked or the volume is below 0.999.
                if (offlineRadioHost.ducked || !(offlineRadioHost.volume >= 0.999f)) {
                    offlineRadioHost.clearSession();
                }
                return unit;
            case 2:
                if (offlineRadioHost.musicFadeActive && !offlineRadioHost.ducked) {
                    // Action 2 sets ducked before calling the ducker, so repeated calls duck only
                    // once; the ducker may be null.
                    offlineRadioHost.ducked = true;
                    Message2 ducker = offlineRadioHost.audioDucker;
                    if (ducker != null) {
                        ducker.setDucked(true);
                    }
                }
                return unit;
            case 3:
                // Action 3 prepares voices for news and does nothing while the host is busy.
                if (offlineRadioHost.stateFlow.getValue().getBusy()) {
                    return unit;
                }
                offlineRadioHost.queryTtsServices();
                boolean hasNewsCodecVoice = CodecEntry.findByName(offlineRadioHost.resolveEngine()) != null || CodecEntry.findByName(offlineRadioHost.resolveNewsEngine()) != null;
                boolean hasNewsKokoroVoice = offlineRadioHost.resolveEngine() != null ? VoiceQuality.findByKey(offlineRadioHost.resolveEngine()) != null || VoiceQuality.findByKey(offlineRadioHost.resolveNewsEngine()) != null : true;
                if (hasNewsCodecVoice || hasNewsKokoroVoice) {
                    // Advancing the epoch gives this preparation a new value, which its timeout
                    // and voice load share.
                    long newsEpoch = offlineRadioHost.epoch + 1L;
                    offlineRadioHost.epoch = newsEpoch;
                    offlineRadioHost.state.setValue(PlayerUiState.copy(offlineRadioHost.stateFlow.getValue(), null, "Preparing voices for news…", false, true, false, false, null, null, null, null, 1009));
                    PrepareTimeout newsTimeout = new PrepareTimeout(newsEpoch, offlineRadioHost, (byte) 1);
                    // News preparation waits a fixed 90000 ms instead of the per-voice maximum
                    // that action 1 uses.
                    offlineRadioHost.handler.postDelayed(newsTimeout, 90000L);
                    offlineRadioHost.timeoutRunnable = newsTimeout;
                    offlineRadioHost.loadBundledVoice(newsEpoch, hasNewsCodecVoice, hasNewsKokoroVoice);
                } else if (!offlineRadioHost.stateFlow.getValue().getBusy()) {
                    offlineRadioHost.probeVoices(null);
                }
                return unit;
            case 6:
                // Action 6 drops the current clock entry and the pending ping. The session is
                // cleared only when no onDone callback is set and there is either no session or
                // one with no lines left.
                offlineRadioHost.playbackClock.current = null;
                offlineRadioHost.pendingPing = null;
                if (offlineRadioHost.onDone == null) {
                    PendingSpeech pendingSpeech = offlineRadioHost.currentSession;
                    if (pendingSpeech != null) {
                        Object remaining = pendingSpeech.getLines();
                        if (remaining == null || ((Collection) remaining).isEmpty()) {
                            offlineRadioHost.clearSession();
                        }
                    } else {
                        offlineRadioHost.clearSession();
                    }
                }
                return unit;
            case 4:
                // Action 4 stops playback and speech, releases both engines, resets the transcript
                // and reports an off or a deferred status, depending on whether the style is Off.
                offlineRadioHost.stopPlayback();
                offlineRadioHost.stopSpeech();
                offlineRadioHost.shutdownTts();
                offlineRadioHost.bundledEngine.release();
                offlineRadioHost.androidEngine.releaseModels();
                offlineRadioHost.bundledVoicesReady = false;
                offlineRadioHost.vitsReady = false;
                offlineRadioHost.transcriptState.setValue(new VoiceSelection());
                offlineRadioHost.state.setValue(PlayerUiState.copy(offlineRadioHost.stateFlow.getValue(), null, offlineRadioHost.stateFlow.getValue().getStyle() == RadioStyle.Off ? "Offline host off" : "Offline host will prepare when started", false, false, false, false, null, null, null, null, 1009));
                return unit;
            default:
                // Any other action stops the host unless its style is Off.
                if (offlineRadioHost.stateFlow.getValue().getStyle() != RadioStyle.Off) {
                    offlineRadioHost.stopNow();
                }
                return unit;
        }
    }
}
