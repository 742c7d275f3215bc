package unnamed;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Not of the first commit: what ActionFunction's kind 0 (the Co page's DisposableEffect) returns,
 * written from that call: kind 1 ends the listening the effect started (ChatViewModel.setListening(false)).
 */
public final class TalkFunction implements DisposableEffectResult {
    public final byte kind;
    public final ChatViewModel target;

    public TalkFunction(ChatViewModel target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void dispose() {
        if (this.kind == 1) {
            this.target.setListening(false);
        }
    }
}
