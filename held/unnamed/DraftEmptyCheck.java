/*
 * Zero-argument callback that reads the current NowPlaying draft from a snapshot state and reacts
 * through the view model. The mode byte picks one of three behaviours. Modes 0 and 1 dispatch a
 * discard or leave prompt only when the draft is non-empty. Any other mode resets an empty draft
 * or shows details for a non-empty one.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class DraftEmptyCheck implements Function0 {
   public final byte mode;
   public final PlayerViewModel eventSink;
   public final MutableSnapshotState draftState;

    public DraftEmptyCheck(PlayerViewModel eventSink, MutableSnapshotState draftState, byte mode) {
        this.mode = mode;
        this.eventSink = eventSink;
        this.draftState = draftState;
    }

    @Override
    public Object invoke() {
        byte mode = this.mode;
        PlayerViewModel eventSink = this.eventSink;
        MutableSnapshotState draftState = this.draftState;
        switch (mode) {
            case 0:
                // A draft counts as non-empty when selectedId is set, hasChanges() is true or its
                // text is not blank. The state value is reread for each test, and the tests
                // short-circuit left to right.
                if (((NowPlaying)draftState.getValue()).selectedId != null || ((NowPlaying)draftState.getValue()).hasChanges() || !StringsKt.isBlank(((NowPlaying)draftState.getValue()).text)) {
                    eventSink.dispatch(DiscardPromptEvent.INSTANCE);
                }
                return Unit.INSTANCE;
            case 1:
                // Same test as mode 0; only the dispatched event differs.
                if (((NowPlaying)draftState.getValue()).selectedId != null || ((NowPlaying)draftState.getValue()).hasChanges() || !StringsKt.isBlank(((NowPlaying)draftState.getValue()).text)) {
                    eventSink.dispatch(LeavePromptEvent.INSTANCE);
                }
                return Unit.INSTANCE;
            default: {
                // The condition below is the exact negation of the one in modes 0 and 1.
                Long selectedId = ((NowPlaying)draftState.getValue()).selectedId;
                PlayerViewModel viewModel = this.eventSink;
                // An untouched draft resets through the default-argument call; otherwise the details are shown.
                if (selectedId == null && !((NowPlaying)draftState.getValue()).hasChanges() && StringsKt.isBlank(((NowPlaying)draftState.getValue()).text)) {
                    PlayerViewModel.playTrack(viewModel, null, null, null, null, null, 63);
                } else {
                    viewModel.showTrackDetails();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
