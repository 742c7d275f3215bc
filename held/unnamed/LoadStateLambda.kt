package unnamed

suspend fun PipelineRun(pipeline: Pipeline): Pair<ResultWrapper2, Boolean> {
    // Any Throwable, cancellation included, becomes a FailureResult, so the returned flag is
    // always true.
    val result = try {
        pipeline.execute(true)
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
