package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import java.util.Objects;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The Compose layout pieces that inlined Column/Row bodies use and Kotlin code outside Compose
 * cannot name (published for inlining only): the layout node's constructor and setters, the
 * measure policies, the row scope, the composition's coroutine scope and lambdas.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class PluginScreenNodes {
    private PluginScreenNodes() {}

    static final Function0<Object> CONSTRUCTOR = (Function0) ComposeUiNode.Companion.getConstructor();
    static final Object SET_MEASURE_POLICY = ComposeUiNode.Companion.getSetMeasurePolicy();
    static final Object SET_LOCALS = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
    static final Object SET_KEY_HASH = ComposeUiNode.Companion.getSetCompositeKeyHash();
    static final Object SET_MODIFIER = ComposeUiNode.Companion.getSetModifier();

    /** Updater.set: applies [setter] to the node when inserting or when [value] changed. */
    static void set(Composer composer, Object value, Object setter) {
        if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, (Function2) setter);
        }
    }

    static Modifier materialize(Composer composer, Modifier modifier) {
        return ComposedModifierKt.materializeModifier(composer, modifier);
    }

    static MeasurePolicy columnPolicy(Arrangement.Vertical arrangement, Alignment.Horizontal alignment, Composer composer, int changed) {
        return ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, changed);
    }

    static MeasurePolicy rowPolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return RowKt.rowMeasurePolicy(arrangement, alignment, composer, changed);
    }

    static RowScope rowScope() {
        return RowScopeInstance.INSTANCE;
    }

    static CoroutineScope compositionScope(CoroutineContext context, Composer composer) {
        return EffectsKt.createCompositionCoroutineScope(context, composer);
    }

    static ComposableLambda composableLambda(int key, Object block, Composer composer) {
        return ComposableLambdaKt.composableLambda(composer, key, true, block);
    }

    static int changedFlags(int flags) {
        return RecomposeScopeImplKt.updateChangedFlags(flags);
    }
}
