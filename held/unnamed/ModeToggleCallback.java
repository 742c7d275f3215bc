/*
 * Takes an Integer state, looks up a codec through MediaCodecSupport.findByKindAndFlag, passes it
 * to onChange and returns Unit. The byte id decides whether the state picks the kind or the flag.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ModeToggleCallback implements kotlin.jvm.functions.Function1 {
    public final byte $callbackId;
    public final Function1 $onChange;
    public final CodecEntry $toggle;

    public ModeToggleCallback(Function1 function1, CodecEntry codecEntry, byte b) {
        this.$callbackId = b;
        this.$onChange = function1;
        this.$toggle = codecEntry;
    }

    @Override
    public final Object invoke(Object obj) {
        byte b = this.$callbackId;
        Function1 function1 = this.$onChange;
        CodecEntry codecEntry = this.$toggle;
        Integer state = (Integer) obj;
        switch (b) {
            case 0:
                int intValue = state.intValue();
                // For id 0, state 1 picks Medium and any other value picks Low, with the entry's
                // own flag; state 2 gives Low.
                CodecKind codecKind = intValue == 1 ? CodecKind.Medium : CodecKind.Low;
                boolean z = codecEntry.flag;
                Codec codec = MediaCodecSupport.findByKindAndFlag(codecKind, z).codec;
                function1.invoke(codec);
                return Unit.INSTANCE;
            default:
                CodecKind codecKind2 = codecEntry.kind;
                // Other ids keep the entry's kind and use state == 1 as the flag.
                boolean z2 = state.intValue() == 1;
                Codec codec2 = MediaCodecSupport.findByKindAndFlag(codecKind2, z2).codec;
                function1.invoke(codec2);
                return Unit.INSTANCE;
        }
    }
}
