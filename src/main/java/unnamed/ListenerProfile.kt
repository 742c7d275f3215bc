/*
 * Holds a listener's name, welcome-completed flag and optional location.
 */
package unnamed

import unnamed.ListenerLocation as CityLocation

data class ListenerProfile(
    val name: String,
    val welcomeCompleted: Boolean,
    val location: CityLocation?,
)
