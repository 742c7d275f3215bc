package unnamed

/**
 * A menu row's title, subtitle and key.
 */
internal data class MenuItem(
  val title: String,
  val subtitle: String,
  val key: MenuKey,
)
