package unnamed

/**
 * Mode 0 loads and turns a failure into an [ErrorResult]; any other mode runs the processor step.
 * When the flag is set, the index is replaced by the owner's retry counter.
 */
internal class RetryLambda(private val owner: Pipeline, private val index: Int, private val mode: Byte) :
    suspend (Boolean) -> Any {
    override suspend fun invoke(first: Boolean): Any = when (mode.toInt()) {
        0 -> {
            val result: ResultWrapper2 = try {
                owner.load(first)
            } catch (e: Throwable) {
                // On the first attempt the failure takes a fresh value from the retry counter
                // instead of the constructor index.
                var count = index
                if (first)
                    count = owner.retryCounter().next()
                ErrorResult(e, count)
            }
            result to first
        }

        else -> {
            var count = index
            // The counter advances only after process returns, so a throwing step leaves it
            // untouched; a null value hashes as 0.
            val value = (owner.processor.value as Processor).process(ProcessorStep(3, null, 2))
            if (first)
                count = owner.retryCounter().next()
            SuccessResult(value?.hashCode() ?: 0, count, value)
        }
    }
}
