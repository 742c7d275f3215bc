/*
 * Page action for one show, titled by that show's info title.
 */
package unnamed

data class ShowPage(
    val show: ShowEntry,
) : LoadAction {
    override val title: String get() = show.info.title
}
