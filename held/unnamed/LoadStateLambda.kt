package unnamed

import kotlin.coroutines.cancellation.CancellationException

suspend fun PipelineRun(pipeline: Pipeline): Pair<ResultWrapper2, Boolean> {
    // Any Throwable other than cancellation becomes a FailureResult, so the returned flag is
    // always true.
    val result = try {
        pipeline.execute(true)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        FailureResult(e, pipeline.attempts().current())
    }
    return Pair(result, true)
}

suspend fun ControllerLoadState(type: String, controller: Controller): Boolean {
    val count = if (type == "LYRICS") {
        controller.count("LYRICS", 1)
    } else {
        controller.count("METADATA", 1)
    }
    return count > 0
}
