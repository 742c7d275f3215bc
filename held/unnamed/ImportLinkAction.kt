/*
 * Forwards link imports to the importer unchanged and bridges a callback-based source to a
 * cancellable suspension.
 */
package unnamed

import com.garmetix.plugin.api.LinkImporter
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun ImportLinkAction(
    importer: LinkImporter,
    input: String,
    tags: Set<String>,
    options: ImportOptions,
) = importer.import(input, tags, options)

// Suspends until the callback handed to the source resumes the coroutine.
suspend fun awaitCallback(
    source: CallbackSource,
    request: CallbackRequest,
    onResult: Function1<Any?, Any?>,
): Any? = suspendCancellableCoroutine<Any?> { cont ->
    cont.invokeOnCancellation(SourceCancellationHandler(source, 1))
    // Cancellation reaches the source through a handler installed before registration.
    source.register(ResumeCallback(cont, request, onResult, 14))
}
