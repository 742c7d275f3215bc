/*
 * Content callback that takes a composer and change flags. Unless told to skip, it provides the
 * stored theme through the themes settings key and renders a ContentBody built from the content
 * id, showAll flag, padding and listener; otherwise it skips to the end of its group.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentLambda2 implements Function2 {
    public final Duration2 theme;
    public final long contentId;
    public final boolean showAll;
    public final ContentPadding modifier;
    public final ContentListener listener;

    public ContentLambda2(Duration2 duration2, long j, boolean z, ContentPadding contentPadding, ContentListener contentListener) {
        this.theme = duration2;
        this.contentId = j;
        this.showAll = z;
        this.modifier = contentPadding;
        this.listener = contentListener;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer2 z2 = (Composer2) obj;
        int intValue = ((Integer) obj2).intValue();
        // The second argument is false only when bits 0-1 of the flags equal 2. For example, flags
        // 2 give false and flags 3 give true. A true result renders the content and false skips
        // it.
        if (z2.shouldSkip(intValue & 1, (intValue & 3) != 2)) {
            ActionDispatcher.dispatch(SettingsKeys.themes.provide(this.theme), Animations.composableLambda(1260045569, new ContentBody(this.contentId, this.showAll, this.modifier, this.listener), z2), z2, 56);
        } else {
            z2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
