/*
 * Maps a transition stage to an alpha or scale value. Entering values come from the enter spec and
 * exiting values from the exit spec.
 */
package unnamed

internal fun alphaFor(
    enter: EnterSpec,
    exit: ExitSpec,
    fallback: ExitFallback,
): (TransitionStage) -> Float = { stage ->
    when (stage) {
        // With no fade, entering starts fully opaque at 1f.
        TransitionStage.Entering -> enter.data.fade?.alpha ?: 1f
        TransitionStage.Visible -> 1f
        // Only exiting falls back to a separately supplied value rather than 1f.
        TransitionStage.Exiting -> exit.data.fade?.alpha ?: fallback.alpha
    }
}

internal fun scaleFor(
    enter: EnterSpec,
    exit: ExitSpec,
    fallback: ExitFallback,
): (TransitionStage) -> Float = { stage ->
    when (stage) {
        TransitionStage.Entering -> enter.data.scale?.scale ?: 1f
        TransitionStage.Visible -> 1f
        // Without an exit scale, fallback.scale applies.
        TransitionStage.Exiting -> exit.data.scale?.scale ?: fallback.scale
    }
}

/** Ignores the signal and hands back an action bound to [owner], [payload] and [sink]. */
internal fun deferTo(owner: Owner, payload: Any?, sink: Sink): (Signal) -> Any = { _ ->
    pendingAction(owner, payload, sink)
}
