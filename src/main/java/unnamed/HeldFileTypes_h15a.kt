package unnamed

/*
 * Small types that held files name and that stand nowhere else in the build. Each has only what
 * its callers use.
 */

/** What a [SuspendableRunner] adds its suspending run and idle wait to. */
interface BaseRunner

/** The mode a [SuspendableRunner] is asked to run in. */
interface RunMode
