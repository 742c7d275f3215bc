package unnamed

import androidx.work.impl.constraints.ConstraintsState as SourceState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet as IdleSourceState
import kotlinx.coroutines.flow.FlowCollector

class NonDefaultEmitLambda {
    /**
     * Emits exactly one value per call; an empty array emits IdleSourceState.
     */
    suspend operator fun invoke(collector: FlowCollector<SourceState>, values: Array<SourceState>) {
        // Emit the first value that is not the idle state, falling back to the idle state itself.
        val value = values.find { it != IdleSourceState } ?: IdleSourceState
        collector.emit(value)
    }
}
