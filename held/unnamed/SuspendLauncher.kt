/*
 * Unwraps the three Ref holders at call time and passes their values, with the remaining
 * arguments, straight to the receiver's resolve.
 */
package unnamed

import kotlin.jvm.internal.Ref

private suspend fun Resolver.SuspendLauncher(
    itemRef: Ref.ObjectRef<SourceFetchResult>,
    settingsRef: Ref.ObjectRef<Settings3>,
    requester: ImageRequest,
    key: Any?,
    sessionRef: Ref.ObjectRef<Options2>,
    listener: ResolveListener,
): SourcePayload = resolve(itemRef.element, settingsRef.element, requester, key, sessionRef.element, listener)
