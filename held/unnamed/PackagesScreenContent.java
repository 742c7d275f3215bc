package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * kind 0 renders the Packages badge card, whose body is another instance with kind 1. Any other
 * kind renders the packages list.
 */
public final class PackagesScreenContent implements Function3 {
    public final byte kind;
    public final CatalogViewState viewModel;
    public final MultiHolder callbacks;

    public PackagesScreenContent(CatalogViewState catalogViewState, MultiHolder onFeatureClick, byte kind) {
        this.kind = kind;
        this.viewModel = catalogViewState;
        this.callbacks = onFeatureClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (kind) {
            case 0:
                rv2 SheetCard = (rv2) obj;
                u32 composer = (u32) obj2;
                int i = (Integer) obj3;
                SheetCard.getClass();
                // Renders unless bit 16 is set and bit 1 is clear: i=16 skips via X(), while i=0
                // or 17 renders.
                if (composer.U(i & 1, (i & 17) != 16)) {
                    UiHelpers.renderBadge(
                        "Packages",
                        com.garmetix.app.R.drawable.ic_fmi_queue,
                        "Add features",
                        h8.J(-265801111, new PackagesScreenContent(viewModel, callbacks, (byte) 1), composer),
                        composer,
                        3462,
                        0
                    );
                } else {
                    composer.X();
                }
                return Unit.INSTANCE;
            default:
                rq0 SheetCard2 = (rq0) obj;
                u32 composer2 = (u32) obj2;
                int j = (Integer) obj3;
                SheetCard2.getClass();
                if (composer2.U(j & 1, (j & 17) != 16)) {
                    // The list is rendered only when both the view model and the callbacks are
                    // non-null. The other branch still opens and closes a group under its own key.
                    if (viewModel != null && callbacks != null) {
                        composer2.d0(1438871603);
                        PackagesKt.renderPackages(viewModel, callbacks, composer2, 0);
                        composer2.q(false);
                    } else {
                        composer2.d0(1438969625);
                        composer2.q(false);
                    }
                } else {
                    composer2.X();
                }
                return Unit.INSTANCE;
        }
    }
}
