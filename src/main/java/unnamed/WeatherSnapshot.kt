/*
 * Immutable weather reading with Celsius temperature, condition code, description and fetch
 * timestamp.
 */
package unnamed

data class WeatherSnapshot(
    val tempCelsius: Int,
    val conditionCode: Int,
    val description: String,
    val fetchedAtMs: Long,
)
