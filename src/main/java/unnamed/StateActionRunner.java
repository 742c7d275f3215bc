/*
 * Runs one of two cleanup actions on an OfflineRadioHost, chosen by the byte given at
 * construction. Action 0 stops the current speech session: it cancels pending handler tasks,
 * clears session fields and both engines, updates UI state, shuts TextToSpeech down on the
 * executor, and only then calls the saved callbacks. Any other value releases the host's models,
 * but only when no session is active.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StateActionRunner implements Function0 {

    /**
     * 0 selects the session stop; every other byte value falls through to the release branch.
     */
    public final byte action;
    public final OfflineRadioHost host;

    public StateActionRunner(OfflineRadioHost host, byte action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final Object invoke() {

        switch (this.action) {
            case 0:
                OfflineRadioHost radioHost = this.host;
                radioHost.sessionCounter.incrementAndGet();
                // Both pending handler tasks are removed before their fields are nulled, so
                // neither runs after the stop.
                DispatchRunnable keepAlive = radioHost.keepAliveTask;
                if (keepAlive != null) {
                    radioHost.handler.removeCallbacks(keepAlive);
                }
                radioHost.keepAliveTask = null;
                HostTimeoutTask pendingSpeak = radioHost.pendingSpeakTask;
                if (pendingSpeak != null) {
                    radioHost.handler.removeCallbacks(pendingSpeak);
                }
                radioHost.pendingSpeakTask = null;
                PendingSpeech session = radioHost.currentSession;
                // Read before currentSession is cleared below: it is true only when a session
                // existed and had started, and it becomes onDone's argument.
                boolean wasComplete = session != null && session.getHasStarted();
                TimedSessionTracker clock = radioHost.playbackClock;
                PendingSpeech current = radioHost.currentSession;
                clock.complete(current != null ? current.getId() : null, false);
                radioHost.currentSession = null;
                radioHost.currentEngine = null;
                radioHost.lineLabels = CollectionsKt.emptyList();
                radioHost.lineStarts = CollectionsKt.emptyList();
                radioHost.lineIndex = 0;
                radioHost.lengthOverride = null;
                // The callbacks are taken now and their fields nulled, but they are invoked at the
                // very end, so a callback that installs a new one is not wiped by this reset.
                Function1 onDone = radioHost.onDone;
                radioHost.onDone = null;
                Function1 onReady = radioHost.onReady;
                radioHost.cue = null;
                radioHost.onReady = null;
                radioHost.bundledEngine.cancel();
                radioHost.androidEngine.stopPlayback();
                radioHost.transcriptState.setValue(new VoiceSelection());
                // The status argument becomes readyMessage when the current state is active;
                // otherwise the existing status is kept.
                radioHost.state.setValue(PlayerUiState.copy(radioHost.stateFlow.getValue(), null, radioHost.stateFlow.getValue().getActive() ? OfflineRadioHost.readyMessage(radioHost) : radioHost.stateFlow.getValue().getStatus(), false, false, false, false, null, null, null, null, 973));
                if (radioHost.pendingSessionId != null) {
                    radioHost.stopSpeech();
                    // With a pending session id, speech is stopped and the boolean is set to
                    // whether bundled voices or vits are ready or a TextToSpeech object exists.
                    radioHost.state.setValue(PlayerUiState.copy(radioHost.stateFlow.getValue(), null, null, radioHost.bundledVoicesReady || radioHost.vitsReady || radioHost.tts != null, false, false, false, null, null, null, null, 1011));
                }
                TextToSpeech textToSpeech = radioHost.tts;
                if (textToSpeech != null) {
                    radioHost.executor.execute(new ShutdownTtsTask2(radioHost, textToSpeech, (byte) 1));
                }
                radioHost.restoreVolume();
                radioHost.scheduleIdleTimeout();
                if (onDone != null) {
                    onDone.invoke(wasComplete);
                }
                if (onReady != null) {
                    onReady.invoke(Boolean.FALSE);
                }
                return Unit.INSTANCE;

            default:
                OfflineRadioHost releasingHost = this.host;
                // An active session blocks the release: the method returns without touching the
                // idle task.
                if (releasingHost.currentSession != null) {
                    return Unit.INSTANCE;
                }
                IdleTimeout idleTask = releasingHost.idleTask;
                if (idleTask != null) {
                    // The idle timeout is removed first, so it cannot fire again after the models
                    // are released.
                    releasingHost.handler.removeCallbacks(idleTask);
                }
                releasingHost.idleTask = null;
                releasingHost.releaseModels("memory pressure");
                return Unit.INSTANCE;

        }
    }
}
