/*
 * Builds the main menu categories in a fixed order from the followed and recently started shows.
 * Continue Listening appears only when at least one show was started.
 */
package unnamed

import com.garmetix.plugin.api.PodcastShow

internal fun menuItems(
    followed: List<PodcastShow>,
    recent: List<PodcastShow>,
): List<CategoryItem> {
    // Example: 3 followed shows and no recent ones give five items, with Following subtitled "3
    // shows" and no Continue Listening.
    val mainMenu: List<CategoryItem?> = listOf(
        CategoryItem(
            id = "search",
            title = "Search",
            subtitle = "Shows, episodes and what was said",
        ),
        if (recent.isNotEmpty()) {
            CategoryItem(
                id = "continue",
                title = "Continue Listening",
                subtitle = "${recent.size} started",
            )
        } else {
            // The null keeps the entry's slot in the list, and filterNotNull at the end removes it
            // while the other items keep their order.
            null
        },
        CategoryItem(
            id = "following",
            title = "Following",
            subtitle = if (followed.isEmpty()) {
                "Shows you follow"
            } else {
                "${followed.size} shows"
            },
        ),
        CategoryItem(
            id = "latest",
            title = "Latest",
            subtitle = "New from the shows you follow",
        ),
        CategoryItem(
            id = "trending",
            title = "Trending",
            subtitle = "What people are listening to",
        ),
        CategoryItem(
            id = "categories",
            title = "Categories",
            subtitle = "Browse by topic",
        ),
    )
    return mainMenu.filterNotNull()
}
