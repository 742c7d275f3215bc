package unnamed

/*
 * Small types that held files name and that stand nowhere else in the build. Each has only what
 * its callers use.
 */

/** A state still loading: StateCheck, PreferenceStore and MappingFlowCollector only test a state for it. */
interface LoadingResult
