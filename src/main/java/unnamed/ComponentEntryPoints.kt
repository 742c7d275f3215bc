package unnamed

// The entry points and injectors the singleton component (DatabaseComponent) implements; callers
// cast the component to one of them and then to DatabaseComponent to read its providers.
interface SingletonEntryPoint
interface ApplicationInjector
interface WorkerEntryPoint
interface PlaybackServiceInjector
interface ReceiverEntryPoint
