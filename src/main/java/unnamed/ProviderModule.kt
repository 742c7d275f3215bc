package unnamed

/** Marks the DI modules whose providers the component's binding table calls (PodcastFactories). */
interface ProviderModule
