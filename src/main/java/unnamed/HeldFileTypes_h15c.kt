package unnamed

/*
 * Small types that held files name and that stand nowhere else in the build. Each has only what
 * its callers use.
 */

/** The annotation that [Repeatable] collects: its value() is an array of these. */
annotation class RepeatContainer

/** Base of the result states; [DelegatingState] extends it through the no-argument constructor. */
abstract class ResultState

/** What a [DelegatingState] keeps as its non-null delegate. */
interface Success
