package unnamed

/** A slider's drag state: [onDragEnd] runs when the user lets go (ScopedSuspendLambda2, kind 1). */
class SliderDragState(@JvmField val onDragEnd: () -> Unit)
