package unnamed

/** What a TypedBinder binds a value to. */
interface BindTarget
