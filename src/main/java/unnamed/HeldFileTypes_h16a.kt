package unnamed

/*
 * Small types that held files name and that stand nowhere else in the build. Each has only what
 * its callers use.
 */

/** The shared [StreamHandler] (NO_OP_HANDLER): it keeps the base's handling, refusing every stream. */
class NoOpStreamHandler : StreamHandler()

/** What a transition's withTarget hands back; every [BaseTransition] is one. */
interface TransitionNode

/** The spec a [BaseTransition] is built with and keeps. */
interface TransitionSpec

/** What a [BaseTransition] points at; withTarget compares it by reference. */
interface TransitionTarget

/**
 * Base of the transitions: keeps the [spec] and [target] it was built with; [NamedTransition]
 * gives withTarget and getName.
 */
abstract class BaseTransition(
    @JvmField val spec: TransitionSpec,
    @JvmField val target: TransitionTarget,
) : TransitionNode {
    abstract fun withTarget(newTarget: TransitionTarget): TransitionNode

    abstract fun getName(): String
}
