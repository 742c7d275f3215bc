package unnamed

/** The key a [MenuItem] is chosen by. */
interface MenuKey
