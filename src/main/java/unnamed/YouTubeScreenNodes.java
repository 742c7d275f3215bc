package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

/** The layout pieces of the lowered YouTube screen that Kotlin can't name (Compose-internal from Kotlin). */
final class YouTubeScreenNodes {
    private YouTubeScreenNodes() {}

    static MeasurePolicy boxPolicy(Alignment alignment, boolean propagateMinConstraints) {
        return BoxKt.maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints);
    }

    static BoxScope boxScope() {
        return BoxScopeInstance.INSTANCE;
    }

    static ColumnScope columnScope() {
        return ColumnScopeInstance.INSTANCE;
    }
}
