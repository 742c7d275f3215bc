/*
 * Compose lambda with two bodies chosen by kind. Kind 0 runs in a lazy item and draws a badge card
 * titled Packages whose content is a new instance of this class with kind 1; kind 1, like any
 * other nonzero kind, runs in a column and draws the packages list when both viewModel and
 * callbacks are set. Both bodies skip to the group end when the composer says no work is needed.
 */
package unnamed;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class PackagesScreenContent implements Function3 {
    public final byte kind;
    public final CatalogViewState viewModel;
    public final DownloadHolder callbacks;

    public PackagesScreenContent(CatalogViewState catalogViewState, DownloadHolder onFeatureClick, byte kind) {
        this.kind = kind;
        this.viewModel = catalogViewState;
        this.callbacks = onFeatureClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (kind) {
            case 0:
                LazyItemScope SheetCard = (LazyItemScope) obj;
                Composer composer = (Composer) obj2;
                int i = (Integer) obj3;
                // getClass throws NullPointerException if the scope is null.
                SheetCard.getClass();
                // Renders unless bit 16 is set and bit 1 is clear: i=16 skips to the group end, while i=0
                // or 17 renders.
                if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                    PluginScreenCalls.renderBadge(
                        "Packages",
                        com.garmetix.app.R.drawable.ic_fmi_queue,
                        "Add features",
                        ComposableLambdaKt.rememberComposableLambda(-265801111, true, new PackagesScreenContent(viewModel, callbacks, (byte) 1), composer, 54),
                        composer,
                        3462,
                        0
                    );
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                ColumnScope SheetCard2 = (ColumnScope) obj;
                Composer composer2 = (Composer) obj2;
                int j = (Integer) obj3;
                SheetCard2.getClass();
                // Same skip rule as the kind 0 body, applied to j.
                if (composer2.shouldExecute((j & 17) != 16, j & 1)) {
                    // A null viewModel or callbacks leaves the card empty rather than failing.
                    if (viewModel != null && callbacks != null) {
                        composer2.startReplaceGroup(1438871603);
                        PackagesKt.renderPackages(viewModel, callbacks, composer2, 0);
                        composer2.endReplaceGroup();
                    } else {
                        // An empty replace group with its own key keeps the two branches as
                        // distinct groups, so switching between them replaces the content instead
                        // of reusing the other branch's state.
                        composer2.startReplaceGroup(1438969625);
                        composer2.endReplaceGroup();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
