/*
 * Composable content for a playback menu, with kind choosing what it draws. Kind 0 draws a repeat
 * toggle, then a Playlist / Songs item and a Library item, with placeholders between them. Any
 * other kind draws a "Playback" badge whose body is a new kind-0 MenuContent built from the same
 * flag and callbacks and wrapped by h8.J. Both branches call X on the composer instead of drawing
 * when composer.U returns false.
 */
package unnamed;

import com.garmetix.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class MenuContent implements Function3 {
    public final byte kind;
    public final boolean repeatEnabled;
    public final Function0 onRepeat;
    public final Function0 onPlaylist;
    public final Function0 onLibrary;

    public MenuContent(boolean z, Function0 function0, Function0 function02, Function0 function03, byte kind) {
        this.kind = kind;
        this.repeatEnabled = z;
        this.onRepeat = function0;
        this.onPlaylist = function02;
        this.onLibrary = function03;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        byte kind = this.kind;
        switch (kind) {
            case 0:
                rq0 scope = (rq0) obj;
                u32 composer2 = (u32) obj2;
                int intValue = ((Number) obj3).intValue();
                scope.getClass();
                // U receives the low bit of the flags and whether bits 0x11 differ from 16. For
                // example, 16 gives (0, false) and 17 gives (1, true).
                if (composer2.U(intValue & 1, (intValue & 0x11) != 16)) {
                    boolean z2 = repeatEnabled;
                    boolean changed = composer2.f(this.onRepeat);
                    Object rememberedValue = composer2.P();
                    // The toggle callback is cached in the composer slot. It is rebuilt only when
                    // onRepeat has changed or the slot still holds vt0.a; otherwise the same
                    // ActionCallback instance is reused.
                    if (changed || rememberedValue == vt0.a) {
                        rememberedValue = new ActionCallback(this.onRepeat, (byte) 5);
                        composer2.m0(rememberedValue);
                    }
                    UiHelpers.renderToggle("Repeat current song", z2, (Function1) rememberedValue, false, null, composer2, 6, 24);
                    UiHelpers.renderPlaceholder(0, composer2);
                    UiHelpers.renderDeckItem("Playlist / Songs", this.onPlaylist, R.drawable.ic_fmi_queue, null, false, composer2, 6, 24);
                    UiHelpers.renderPlaceholder(0, composer2);
                    UiHelpers.renderDeckItem("Library", this.onLibrary, R.drawable.ic_fmi_songs, null, false, composer2, 6, 24);
                } else {
                    composer2.X();
                }
                return Unit.INSTANCE;
            default:
                rv2 scope2 = (rv2) obj;
                u32 composer22 = (u32) obj2;
                int intValue2 = ((Number) obj3).intValue();
                scope2.getClass();
                if (composer22.U(intValue2 & 1, (intValue2 & 0x11) != 16)) {
                    // A new kind-0 MenuContent is created on each call. It carries the current
                    // repeat flag and all three callbacks into the badge body.
                    UiHelpers.renderBadge("Playback", R.drawable.ic_fmi_play, null, h8.J(532370022, new MenuContent(repeatEnabled, this.onRepeat, this.onPlaylist, this.onLibrary, (byte) 0), composer22), composer22, 3078, 4);
                } else {
                    composer22.X();
                }
                return Unit.INSTANCE;
        }
    }
}
