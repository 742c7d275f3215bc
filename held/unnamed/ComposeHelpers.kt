package unnamed

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class ComposeHelpers {
    companion object {
        val EMPTY_MARKER: Info = Info()

        /**
         * Stores a new [Modifier1] for [function] when [key1] or [key2] changed or nothing
         * has been remembered yet.
         */
        fun rememberFunction(key1: Any?, key2: Any?, function: (Any?) -> Unit, composer: ComposeContext) {
            // Boolean or does not short-circuit, so changed is called for both keys even when the
            // first has already changed.
            val invalid = composer.changed(key1) or composer.changed(key2)
            val remembered = composer.rememberedValue()
            // This also stores a value on the first composition, when the slot is still empty.
            if (invalid || remembered === SlotMarker.EMPTY) {
                composer.updateRememberedValue(Modifier1(function))
            }
        }

        /**
         * Stores a new [Modifier1] for [function] when [key] changed or nothing has been
         * remembered yet.
         */
        fun rememberFunctionKeyed(key: Any?, function: (Any?) -> Unit, composer: ComposeContext) {
            val invalid = composer.changed(key)
            val remembered = composer.rememberedValue()
            if (invalid || remembered === SlotMarker.EMPTY) {
                composer.updateRememberedValue(Modifier1(function))
            }
        }

        /**
         * Stores a new [Modifier1] for [func] when the number of [keys] or any of them changed,
         * or nothing has been remembered yet.
         */
        fun rememberFunctionKeys(vararg keys: Any?, func: (Any?) -> Unit, composer: ComposeContext) {
            val copied = keys.copyOf()
            // The key count is checked as well, so adding or removing a key invalidates even when
            // the shared keys match.
            var invalid = composer.changedInt(copied.size)
            for (key in copied) {
                // Uses the non-short-circuit or, so every key is passed to changed.
                invalid = invalid or composer.changed(key)
            }
            val remembered = composer.rememberedValue()
            if (!invalid && remembered !== SlotMarker.EMPTY) {
                return
            }
            composer.updateRememberedValue(Modifier1(func))
        }

        /**
         * Stores a new [CoroutineLauncher] for [function] in the composer's coroutine context
         * when [key] changed or nothing has been remembered yet.
         */
        fun rememberCoroutine(
            composer: ComposeContext,
            key: Any?,
            function: suspend CoroutineScope.() -> Unit
        ) {
            val context = composer.applyCoroutineContext
            val invalid = composer.changed(key)
            val remembered = composer.rememberedValue()
            if (invalid || remembered === SlotMarker.EMPTY) {
                composer.updateRememberedValue(CoroutineLauncher(context, function))
            }
        }

        /**
         * Two-key form of rememberCoroutine. Both keys are always passed to changed.
         */
        fun rememberCoroutineKeyed(
            key1: Any?,
            key2: Any?,
            function: suspend CoroutineScope.() -> Unit,
            composer: ComposeContext
        ) {
            val context = composer.applyCoroutineContext
            val invalid = composer.changed(key1) or composer.changed(key2)
            val remembered = composer.rememberedValue()
            if (invalid || remembered === SlotMarker.EMPTY) {
                composer.updateRememberedValue(CoroutineLauncher(context, function))
            }
        }

        /**
         * Vararg form of rememberCoroutine. As in rememberFunctionKeys, the key count is checked
         * alongside each key.
         */
        fun rememberCoroutineKeys(
            vararg keys: Any?,
            function: suspend CoroutineScope.() -> Unit,
            composer: ComposeContext
        ) {
            val context = composer.applyCoroutineContext
            val copied = keys.copyOf()
            var invalid = composer.changedInt(copied.size)
            for (key in copied) {
                invalid = invalid or composer.changed(key)
            }
            val remembered = composer.rememberedValue()
            if (!invalid && remembered !== SlotMarker.EMPTY) {
                return
            }
            composer.updateRememberedValue(CoroutineLauncher(context, function))
        }

        /**
         * Records [initEffect] as an operation in the composer's pending change list.
         */
        fun runOnComposition(initEffect: () -> Unit, composer: ComposeContext) {
            val operations = composer.changeWriter.changeList.operations
            // The operation kind is pushed first, and its argument then goes into slot 0 of that
            // operation.
            operations.push(OperationKinds.EFFECT)
            OperationArgs.setObject(operations, 0, initEffect)
        }

        /**
         * Creates a [CoroutineScope] tied to the composer's coroutine context. A context that
         * already holds a [Job] yields a scope whose job has failed.
         */
        fun rememberCoroutineScope(groupKey: EmptyCoroutineContext, composer: ComposeContext): CoroutineScope {
            // A parent Job is rejected by returning a scope over an already failed job instead of
            // throwing.
            if (groupKey[Job.Key] != null) {
                val job = Job()
                job.completeExceptionally(IllegalArgumentException("CoroutineContext supplied to rememberCoroutineScope may not include a parent job"))
                return CoroutineScope(job)
            }
            // Otherwise the scope combines the composer's apply context with groupKey.
            val applyContext = composer.applyCoroutineContext
            val context = RememberedScope(applyContext, groupKey)
            return context
        }
    }
}
