/*
 * Fetches the current temperature and weather code for one coordinate from the Open-Meteo forecast
 * API with a blocking HTTP call. The code is mapped to a short description. The result is cached
 * in weatherStore's preferences with the fetch time and returned as a snapshot. Any status other
 * than 200, and any exception (network, parse or missing key), yields null and leaves the cache
 * untouched.
 */
package unnamed

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class WeatherFetcher(
    val latitude: Double,
    val longitude: Double,
    val weatherStore: WeatherStore
) {
    fun fetch(): WeatherSnapshot? {
        return try {
            val url = URL(
                "https://api.open-meteo.com/v1/forecast" +
                        "?latitude=$latitude&longitude=$longitude" +
                        "&current=temperature_2m,weather_code"
            )
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // The connect and read phases each wait at most five seconds.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            if (connection.responseCode == 200) {
                val responseBody =
                    BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
                val currentJson = JSONObject(responseBody).getJSONObject("current")
                // toInt truncates toward zero, so 21.8 becomes 21 and -3.7 becomes -3.
                val currentTime = currentJson.getDouble("temperature_2m").toInt()
                val currentWeatherCode = currentJson.getInt("weather_code")
                // Codes that are not listed fall back to the same text as code 0.
                val currentWeatherDesc =
                when (currentWeatherCode) {
                    0 -> "clear skies"
                    1, 2, 3 -> "partly cloudy"
                    45, 48 -> "foggy"
                    51, 53, 55, 56, 57 -> "drizzle"
                    61, 63, 65, 66, 67 -> "rainy"
                    71, 73, 75, 77 -> "snowy"
                    80, 81, 82 -> "rain showers"
                    85, 86 -> "snow showers"
                    95, 96, 99 -> "thunderstorms"
                    else -> "clear skies"
                }
                // The same time is stored and returned, so the cache and the snapshot agree.
                val now = System.currentTimeMillis()
                // apply() writes asynchronously, so the snapshot may be returned before the
                // preferences reach storage.
                weatherStore.prefs
                    .edit()
                    .putInt("temp", currentTime)
                    .putInt("code", currentWeatherCode)
                    .putString("desc", currentWeatherDesc)
                    .putLong("time", now)
                    .apply()
                return WeatherSnapshot(currentTime, currentWeatherCode, now, currentWeatherDesc)
            }
            null
        } catch (e: Exception) {
            null
        }
    }
}
