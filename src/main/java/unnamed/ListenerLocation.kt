/*
 * Describes a city by its name, two-letter country code, time zone id and coordinates, and holds a
 * fixed catalogue of such cities in the companion object. As a data class it gets equals,
 * hashCode, copy and toString built from all five constructor properties, so two entries are equal
 * only when every field matches. "San Jose" in the US and "San José" in Costa Rica therefore stay
 * distinct. Latitude and longitude are signed decimal degrees: north and east are positive, south
 * and west are negative, as in São Paulo at -23.5505, -46.6333. The time zone ids are region names
 * such as "America/New_York". The constructor checks none of these values, so any range or format
 * rules rest on the data written here.
 */
package unnamed

/**
 * City location with its country code, time zone and coordinates
 */
data class ListenerLocation(
    val cityName: String,
    val countryCode: String,
    val timeZoneId: String,
    val latitude: Double,
    val longitude: Double
) {
    /**
     * The catalogue is built once, when the companion object is first used, and is exposed as a
     * read-only List. Entries keep the order written, grouped by region, and that order is the
     * only one the list has. Lookup by name, country or zone is left to callers, which must filter
     * or search the list themselves. Many cities share one zone id: Houston, Dallas and Chicago
     * all use "America/Chicago". So a zone cannot identify a city, and a city name alone may not
     * identify a country. Coordinates near zero keep their sign: Quito at -0.1807 lies just south
     * of the equator.
     */
    companion object {
        /**
         * List of 200+ cities around the world
         */
        val cities = listOf(
            // North America - United States
            ListenerLocation("New York", "US", "America/New_York", 40.7128, -74.0060),
            ListenerLocation("Los Angeles", "US", "America/Los_Angeles", 34.0522, -118.2437),
            ListenerLocation("Chicago", "US", "America/Chicago", 41.8781, -87.6298),
            ListenerLocation("Houston", "US", "America/Chicago", 29.7604, -95.3698),
            ListenerLocation("Phoenix", "US", "America/Phoenix", 33.4484, -112.0740),
            ListenerLocation("Philadelphia", "US", "America/New_York", 39.9526, -75.1652),
            ListenerLocation("San Antonio", "US", "America/Chicago", 29.4241, -98.4936),
            ListenerLocation("San Diego", "US", "America/Los_Angeles", 32.7157, -117.1611),
            ListenerLocation("Dallas", "US", "America/Chicago", 32.7767, -96.7970),
            ListenerLocation("San Francisco", "US", "America/Los_Angeles", 37.7749, -122.4194),
            ListenerLocation("Austin", "US", "America/Chicago", 30.2672, -97.7431),
            ListenerLocation("Seattle", "US", "America/Los_Angeles", 47.6062, -122.3321),
            ListenerLocation("Denver", "US", "America/Denver", 39.7392, -104.9903),
            ListenerLocation("Washington DC", "US", "America/New_York", 38.9072, -77.0369),
            ListenerLocation("Nashville", "US", "America/Chicago", 36.1627, -86.7816),
            ListenerLocation("Boston", "US", "America/New_York", 42.3601, -71.0589),
            ListenerLocation("Atlanta", "US", "America/New_York", 33.7490, -84.3880),
            ListenerLocation("Miami", "US", "America/New_York", 25.7617, -80.1918),
            ListenerLocation("Portland", "US", "America/Los_Angeles", 45.5152, -122.6784),
            ListenerLocation("Las Vegas", "US", "America/Los_Angeles", 36.1699, -115.1398),
            ListenerLocation("Detroit", "US", "America/Detroit", 42.3314, -83.0458),
            ListenerLocation("Minneapolis", "US", "America/Chicago", 44.9778, -93.2650),
            ListenerLocation("New Orleans", "US", "America/Chicago", 29.9511, -90.0715),
            ListenerLocation("Honolulu", "US", "Pacific/Honolulu", 21.3069, -157.8583),
            ListenerLocation("Anchorage", "US", "America/Anchorage", 61.2181, -149.9003),
            ListenerLocation("Salt Lake City", "US", "America/Denver", 40.7608, -111.8910),
            ListenerLocation("Charlotte", "US", "America/New_York", 35.2271, -80.8431),
            ListenerLocation("San Jose", "US", "America/Los_Angeles", 37.3382, -121.8863),
            ListenerLocation("Columbus", "US", "America/New_York", 39.9612, -82.9988),
            ListenerLocation("Indianapolis", "US", "America/Indiana/Indianapolis", 39.7684, -86.1581),

            // North America - Canada
            ListenerLocation("Toronto", "CA", "America/Toronto", 43.6532, -79.3832),
            ListenerLocation("Vancouver", "CA", "America/Vancouver", 49.2827, -123.1207),
            ListenerLocation("Montreal", "CA", "America/Toronto", 45.5017, -73.5673),
            ListenerLocation("Calgary", "CA", "America/Edmonton", 51.0447, -114.0719),
            ListenerLocation("Ottawa", "CA", "America/Toronto", 45.4215, -75.6972),
            ListenerLocation("Edmonton", "CA", "America/Edmonton", 53.5461, -113.4938),
            ListenerLocation("Winnipeg", "CA", "America/Winnipeg", 49.8951, -97.1384),

            // North America - Mexico & Central America
            ListenerLocation("Mexico City", "MX", "America/Mexico_City", 19.4326, -99.1332),
            ListenerLocation("Guadalajara", "MX", "America/Mexico_City", 20.6597, -103.3496),
            ListenerLocation("Monterrey", "MX", "America/Monterrey", 25.6866, -100.3161),
            ListenerLocation("Guatemala City", "GT", "America/Guatemala", 14.6349, -90.5069),
            ListenerLocation("San Salvador", "SV", "America/El_Salvador", 13.6929, -89.2182),
            ListenerLocation("Tegucigalpa", "HN", "America/Tegucigalpa", 14.0723, -87.1921),
            ListenerLocation("Managua", "NI", "America/Managua", 12.1150, -86.2362),
            ListenerLocation("San José", "CR", "America/Costa_Rica", 9.9281, -84.0907),
            ListenerLocation("Panama City", "PA", "America/Panama", 8.9824, -79.5199),

            // Caribbean
            ListenerLocation("Havana", "CU", "America/Havana", 23.1136, -82.3666),
            ListenerLocation("Kingston", "JM", "America/Jamaica", 18.0179, -76.8099),
            ListenerLocation("Santo Domingo", "DO", "America/Santo_Domingo", 18.4861, -69.9312),
            ListenerLocation("Port-au-Prince", "HT", "America/Port-au-Prince", 18.5944, -72.3074),
            ListenerLocation("San Juan", "PR", "America/Puerto_Rico", 18.4655, -66.1057),
            ListenerLocation("Nassau", "BS", "America/Nassau", 25.0343, -77.3963),

            // South America
            ListenerLocation("São Paulo", "BR", "America/Sao_Paulo", -23.5505, -46.6333),
            ListenerLocation("Rio de Janeiro", "BR", "America/Sao_Paulo", -22.9068, -43.1729),
            ListenerLocation("Brasília", "BR", "America/Sao_Paulo", -15.7975, -47.8919),
            ListenerLocation("Buenos Aires", "AR", "America/Argentina/Buenos_Aires", -34.6037, -58.3816),
            ListenerLocation("Santiago", "CL", "America/Santiago", -33.4489, -70.6693),
            ListenerLocation("Lima", "PE", "America/Lima", -12.0464, -77.0428),
            ListenerLocation("Bogotá", "CO", "America/Bogota", 4.7110, -74.0721),
            ListenerLocation("Medellín", "CO", "America/Bogota", 6.2442, -75.5812),
            ListenerLocation("Caracas", "VE", "America/Caracas", 10.4806, -66.9036),
            ListenerLocation("Quito", "EC", "America/Guayaquil", -0.1807, -78.4678),
            ListenerLocation("Guayaquil", "EC", "America/Guayaquil", -2.1710, -79.9224),
            ListenerLocation("Montevideo", "UY", "America/Montevideo", -34.9011, -56.1645),
            ListenerLocation("Asunción", "PY", "America/Asuncion", -25.2637, -57.5759),
            ListenerLocation("La Paz", "BO", "America/La_Paz", -16.4897, -68.1193),
            ListenerLocation("Cali", "CO", "America/Bogota", 3.4516, -76.5320),
            ListenerLocation("Recife", "BR", "America/Recife", -8.0476, -34.8770),
            ListenerLocation("Fortaleza", "BR", "America/Fortaleza", -3.7172, -38.5433),
            ListenerLocation("Salvador", "BR", "America/Bahia", -12.9714, -38.5124),
            ListenerLocation("Manaus", "BR", "America/Manaus", -3.1190, -60.0217),

            // Europe - Western
            ListenerLocation("London", "GB", "Europe/London", 51.5074, -0.1278),
            ListenerLocation("Paris", "FR", "Europe/Paris", 48.8566, 2.3522),
            ListenerLocation("Berlin", "DE", "Europe/Berlin", 52.5200, 13.4050),
            ListenerLocation("Madrid", "ES", "Europe/Madrid", 40.4168, -3.7038),
            ListenerLocation("Barcelona", "ES", "Europe/Madrid", 41.3874, 2.1686),
            ListenerLocation("Rome", "IT", "Europe/Rome", 41.9028, 12.4964),
            ListenerLocation("Milan", "IT", "Europe/Rome", 45.4642, 9.1900),
            ListenerLocation("Amsterdam", "NL", "Europe/Amsterdam", 52.3676, 4.9041),
            ListenerLocation("Brussels", "BE", "Europe/Brussels", 50.8503, 4.3517),
            ListenerLocation("Vienna", "AT", "Europe/Vienna", 48.2082, 16.3738),
            ListenerLocation("Zurich", "CH", "Europe/Zurich", 47.3769, 8.5417),
            ListenerLocation("Geneva", "CH", "Europe/Zurich", 46.2044, 6.1432),
            ListenerLocation("Munich", "DE", "Europe/Berlin", 48.1351, 11.5820),
            ListenerLocation("Hamburg", "DE", "Europe/Berlin", 53.5511, 9.9937),
            ListenerLocation("Frankfurt", "DE", "Europe/Berlin", 50.1109, 8.6821),
            ListenerLocation("Lisbon", "PT", "Europe/Lisbon", 38.7223, -9.1393),
            ListenerLocation("Porto", "PT", "Europe/Lisbon", 41.1579, -8.6291),
            ListenerLocation("Dublin", "IE", "Europe/Dublin", 53.3498, -6.2603),
            ListenerLocation("Edinburgh", "GB", "Europe/London", 55.9533, -3.1883),
            ListenerLocation("Manchester", "GB", "Europe/London", 53.4808, -2.2426),

            // Europe - Northern
            ListenerLocation("Copenhagen", "DK", "Europe/Copenhagen", 55.6761, 12.5683),
            ListenerLocation("Stockholm", "SE", "Europe/Stockholm", 59.3293, 18.0686),
            ListenerLocation("Oslo", "NO", "Europe/Oslo", 59.9139, 10.7522),
            ListenerLocation("Helsinki", "FI", "Europe/Helsinki", 60.1699, 24.9384),
            ListenerLocation("Reykjavik", "IS", "Atlantic/Reykjavik", 64.1466, -21.9426),

            // Europe - Eastern
            ListenerLocation("Warsaw", "PL", "Europe/Warsaw", 52.2297, 21.0122),
            ListenerLocation("Kraków", "PL", "Europe/Warsaw", 50.0647, 19.9450),
            ListenerLocation("Prague", "CZ", "Europe/Prague", 50.0755, 14.4378),
            ListenerLocation("Budapest", "HU", "Europe/Budapest", 47.4979, 19.0402),
            ListenerLocation("Bucharest", "RO", "Europe/Bucharest", 44.4268, 26.1025),
            ListenerLocation("Sofia", "BG", "Europe/Sofia", 42.6977, 23.3219),
            ListenerLocation("Athens", "GR", "Europe/Athens", 37.9838, 23.7275),
            ListenerLocation("Thessaloniki", "GR", "Europe/Athens", 40.6401, 22.9444),
            ListenerLocation("Istanbul", "TR", "Europe/Istanbul", 41.0082, 28.9784),
            ListenerLocation("Kyiv", "UA", "Europe/Kyiv", 50.4501, 30.5234),
            ListenerLocation("Tallinn", "EE", "Europe/Tallinn", 59.4370, 24.7536),
            ListenerLocation("Riga", "LV", "Europe/Riga", 56.9496, 24.1052),
            ListenerLocation("Vilnius", "LT", "Europe/Vilnius", 54.6872, 25.2797),
            ListenerLocation("Belgrade", "RS", "Europe/Belgrade", 44.7866, 20.4489),
            ListenerLocation("Zagreb", "HR", "Europe/Zagreb", 45.8150, 15.9819),
            ListenerLocation("Ljubljana", "SI", "Europe/Ljubljana", 46.0569, 14.5058),
            ListenerLocation("Bratislava", "SK", "Europe/Bratislava", 48.1486, 17.1077),

            // Caucasus, Eastern Europe & Balkans
            ListenerLocation("Tbilisi", "GE", "Asia/Tbilisi", 41.7151, 44.8271),
            ListenerLocation("Yerevan", "AM", "Asia/Yerevan", 40.1792, 44.4991),
            ListenerLocation("Baku", "AZ", "Asia/Baku", 40.4093, 49.8671),
            ListenerLocation("Minsk", "BY", "Europe/Minsk", 53.9006, 27.5590),
            ListenerLocation("Chisinau", "MD", "Europe/Chisinau", 47.0105, 28.8638),
            ListenerLocation("Tirana", "AL", "Europe/Tirane", 41.3275, 19.8187),
            ListenerLocation("Skopje", "MK", "Europe/Skopje", 41.9973, 21.4280),
            ListenerLocation("Sarajevo", "BA", "Europe/Sarajevo", 43.8563, 18.4131),
            ListenerLocation("Podgorica", "ME", "Europe/Podgorica", 42.4304, 19.2594),

            // Europe - Other major cities
            ListenerLocation("Naples", "IT", "Europe/Rome", 40.8518, 14.2681),
            ListenerLocation("Lyon", "FR", "Europe/Paris", 45.7640, 4.8357),
            ListenerLocation("Marseille", "FR", "Europe/Paris", 43.2965, 5.3698),

            // Middle East
            ListenerLocation("Dubai", "AE", "Asia/Dubai", 25.2048, 55.2708),
            ListenerLocation("Abu Dhabi", "AE", "Asia/Dubai", 24.4539, 54.3773),
            ListenerLocation("Riyadh", "SA", "Asia/Riyadh", 24.7136, 46.6753),
            ListenerLocation("Jeddah", "SA", "Asia/Riyadh", 21.4858, 39.1925),
            ListenerLocation("Doha", "QA", "Asia/Qatar", 25.2854, 51.5310),
            ListenerLocation("Kuwait City", "KW", "Asia/Kuwait", 29.3759, 47.9774),
            ListenerLocation("Muscat", "OM", "Asia/Muscat", 23.5880, 58.3829),
            ListenerLocation("Manama", "BH", "Asia/Bahrain", 26.2285, 50.5860),
            ListenerLocation("Amman", "JO", "Asia/Amman", 31.9454, 35.9284),
            ListenerLocation("Beirut", "LB", "Asia/Beirut", 33.8938, 35.5018),
            ListenerLocation("Baghdad", "IQ", "Asia/Baghdad", 33.3152, 44.3661),
            ListenerLocation("Tehran", "IR", "Asia/Tehran", 35.6892, 51.3890),
            ListenerLocation("Tel Aviv", "IL", "Asia/Jerusalem", 32.0853, 34.7818),
            ListenerLocation("Jerusalem", "IL", "Asia/Jerusalem", 31.7683, 35.2137),
            ListenerLocation("Ankara", "TR", "Europe/Istanbul", 39.9334, 32.8597),
            ListenerLocation("Nicosia", "CY", "Asia/Nicosia", 35.1856, 33.3823),

            // Africa
            ListenerLocation("Cairo", "EG", "Africa/Cairo", 30.0444, 31.2357),
            ListenerLocation("Alexandria", "EG", "Africa/Cairo", 31.2001, 29.9187),
            ListenerLocation("Lagos", "NG", "Africa/Lagos", 6.5244, 3.3792),
            ListenerLocation("Abuja", "NG", "Africa/Lagos", 9.0579, 7.4951),
            ListenerLocation("Nairobi", "KE", "Africa/Nairobi", -1.2921, 36.8219),
            ListenerLocation("Addis Ababa", "ET", "Africa/Addis_Ababa", 9.0250, 38.7469),
            ListenerLocation("Johannesburg", "ZA", "Africa/Johannesburg", -26.2041, 28.0473),
            ListenerLocation("Cape Town", "ZA", "Africa/Johannesburg", -33.9249, 18.4241),
            ListenerLocation("Durban", "ZA", "Africa/Johannesburg", -29.8587, 31.0218),
            ListenerLocation("Casablanca", "MA", "Africa/Casablanca", 33.5731, -7.5898),
            ListenerLocation("Tunis", "TN", "Africa/Tunis", 36.8065, 10.1815),
            ListenerLocation("Algiers", "DZ", "Africa/Algiers", 36.7538, 3.0588),
            ListenerLocation("Accra", "GH", "Africa/Accra", 5.6037, -0.1870),
            ListenerLocation("Dakar", "SN", "Africa/Dakar", 14.7167, -17.4677),
            ListenerLocation("Dar es Salaam", "TZ", "Africa/Dar_es_Salaam", -6.7924, 39.2083),
            ListenerLocation("Kampala", "UG", "Africa/Kampala", 0.3476, 32.5825),
            ListenerLocation("Kigali", "RW", "Africa/Kigali", -1.9403, 29.8739),
            ListenerLocation("Luanda", "AO", "Africa/Luanda", -8.8390, 13.2894),
            ListenerLocation("Kinshasa", "CD", "Africa/Kinshasa", -4.4419, 15.2663),
            ListenerLocation("Maputo", "MZ", "Africa/Maputo", -25.9692, 32.5732),
            ListenerLocation("Harare", "ZW", "Africa/Harare", -17.8252, 31.0335),
            ListenerLocation("Lusaka", "ZM", "Africa/Lusaka", -15.3875, 28.3228),
            ListenerLocation("Abidjan", "CI", "Africa/Abidjan", 5.3600, -4.0083),
            ListenerLocation("Bamako", "ML", "Africa/Bamako", 12.6392, -8.0029),
            ListenerLocation("Tripoli", "LY", "Africa/Tripoli", 32.8872, 13.1913),
            ListenerLocation("Khartoum", "SD", "Africa/Khartoum", 15.5007, 32.5599),
            ListenerLocation("Antananarivo", "MG", "Indian/Antananarivo", -18.8792, 47.5079),
            ListenerLocation("Windhoek", "NA", "Africa/Windhoek", -22.5609, 17.0658),
            ListenerLocation("Gaborone", "BW", "Africa/Gaborone", -24.6282, 25.9231),
            ListenerLocation("Port Louis", "MU", "Indian/Mauritius", -20.1609, 57.5012),

            // South Asia - India
            ListenerLocation("Mumbai", "IN", "Asia/Kolkata", 19.0760, 72.8777),
            ListenerLocation("Delhi", "IN", "Asia/Kolkata", 28.7041, 77.1025),
            ListenerLocation("Bangalore", "IN", "Asia/Kolkata", 12.9716, 77.5946),
            ListenerLocation("Hyderabad", "IN", "Asia/Kolkata", 17.3850, 78.4867),
            ListenerLocation("Chennai", "IN", "Asia/Kolkata", 13.0827, 80.2707),
            ListenerLocation("Kolkata", "IN", "Asia/Kolkata", 22.5726, 88.3639),
            ListenerLocation("Ahmedabad", "IN", "Asia/Kolkata", 23.0225, 72.5714),
            ListenerLocation("Pune", "IN", "Asia/Kolkata", 18.5204, 73.8567),
            ListenerLocation("Jaipur", "IN", "Asia/Kolkata", 26.9124, 75.7873),

            // South Asia - Other Countries
            ListenerLocation("Colombo", "LK", "Asia/Colombo", 6.9271, 79.8612),
            ListenerLocation("Dhaka", "BD", "Asia/Dhaka", 23.8103, 90.4125),
            ListenerLocation("Kathmandu", "NP", "Asia/Kathmandu", 27.7172, 85.3240),
            ListenerLocation("Islamabad", "PK", "Asia/Karachi", 33.6844, 73.0479),
            ListenerLocation("Karachi", "PK", "Asia/Karachi", 24.8607, 67.0011),
            ListenerLocation("Lahore", "PK", "Asia/Karachi", 31.5204, 74.3587),

            // Southeast Asia
            ListenerLocation("Bangkok", "TH", "Asia/Bangkok", 13.7563, 100.5018),
            ListenerLocation("Ho Chi Minh City", "VN", "Asia/Ho_Chi_Minh", 10.8231, 106.6297),
            ListenerLocation("Hanoi", "VN", "Asia/Ho_Chi_Minh", 21.0278, 105.8342),
            ListenerLocation("Jakarta", "ID", "Asia/Jakarta", -6.2088, 106.8456),
            ListenerLocation("Bali", "ID", "Asia/Makassar", -8.3405, 115.0920),
            ListenerLocation("Kuala Lumpur", "MY", "Asia/Kuala_Lumpur", 3.1390, 101.6869),
            ListenerLocation("Singapore", "SG", "Asia/Singapore", 1.3521, 103.8198),
            ListenerLocation("Manila", "PH", "Asia/Manila", 14.5995, 120.9842),
            ListenerLocation("Cebu", "PH", "Asia/Manila", 10.3157, 123.8854),
            ListenerLocation("Yangon", "MM", "Asia/Yangon", 16.8661, 96.1951),
            ListenerLocation("Phnom Penh", "KH", "Asia/Phnom_Penh", 11.5564, 104.9282),
            ListenerLocation("Vientiane", "LA", "Asia/Vientiane", 17.9757, 102.6331),

            // East Asia
            ListenerLocation("Tokyo", "JP", "Asia/Tokyo", 35.6762, 139.6503),
            ListenerLocation("Osaka", "JP", "Asia/Tokyo", 34.6937, 135.5023),
            ListenerLocation("Kyoto", "JP", "Asia/Tokyo", 35.0116, 135.7681),
            ListenerLocation("Seoul", "KR", "Asia/Seoul", 37.5665, 126.9780),
            ListenerLocation("Busan", "KR", "Asia/Seoul", 35.1796, 129.0756),
            ListenerLocation("Beijing", "CN", "Asia/Shanghai", 39.9042, 116.4074),
            ListenerLocation("Shanghai", "CN", "Asia/Shanghai", 31.2304, 121.4737),
            ListenerLocation("Guangzhou", "CN", "Asia/Shanghai", 23.1291, 113.2644),
            ListenerLocation("Shenzhen", "CN", "Asia/Shanghai", 22.5431, 114.0579),
            ListenerLocation("Chengdu", "CN", "Asia/Shanghai", 30.5728, 104.0668),
            ListenerLocation("Hong Kong", "HK", "Asia/Hong_Kong", 22.3193, 114.1694),
            ListenerLocation("Taipei", "TW", "Asia/Taipei", 25.0330, 121.5654),
            ListenerLocation("Ulaanbaatar", "MN", "Asia/Ulaanbaatar", 47.8864, 106.9057),

            // Central Asia
            ListenerLocation("Tashkent", "UZ", "Asia/Tashkent", 41.2995, 69.2401),
            ListenerLocation("Almaty", "KZ", "Asia/Almaty", 43.2220, 76.8512),
            ListenerLocation("Astana", "KZ", "Asia/Almaty", 51.1694, 71.4491),
            ListenerLocation("Bishkek", "KG", "Asia/Bishkek", 42.8746, 74.5698),
            ListenerLocation("Dushanbe", "TJ", "Asia/Dushanbe", 38.5598, 68.7740),
            ListenerLocation("Ashgabat", "TM", "Asia/Ashgabat", 37.9601, 58.3261),

            // Russia
            ListenerLocation("Moscow", "RU", "Europe/Moscow", 55.7558, 37.6173),
            ListenerLocation("Saint Petersburg", "RU", "Europe/Moscow", 59.9343, 30.3351),
            ListenerLocation("Novosibirsk", "RU", "Asia/Novosibirsk", 55.0084, 82.9357),
            ListenerLocation("Vladivostok", "RU", "Asia/Vladivostok", 43.1332, 131.9113),
            ListenerLocation("Yekaterinburg", "RU", "Asia/Yekaterinburg", 56.8389, 60.6057),

            // Oceania - Australia
            ListenerLocation("Sydney", "AU", "Australia/Sydney", -33.8688, 151.2093),
            ListenerLocation("Melbourne", "AU", "Australia/Melbourne", -37.8136, 144.9631),
            ListenerLocation("Brisbane", "AU", "Australia/Brisbane", -27.4698, 153.0251),
            ListenerLocation("Perth", "AU", "Australia/Perth", -31.9505, 115.8605),
            ListenerLocation("Adelaide", "AU", "Australia/Adelaide", -34.9285, 138.6007),

            // Oceania - New Zealand
            ListenerLocation("Auckland", "NZ", "Pacific/Auckland", -36.8485, 174.7633),
            ListenerLocation("Wellington", "NZ", "Pacific/Auckland", -41.2866, 174.7756),
            ListenerLocation("Christchurch", "NZ", "Pacific/Auckland", -43.5321, 172.6362),

            // Oceania - Pacific Islands
            ListenerLocation("Suva", "FJ", "Pacific/Fiji", -18.1416, 178.4419),
            ListenerLocation("Port Moresby", "PG", "Pacific/Port_Moresby", -6.3150, 147.0000),

            // Oceania - Australia, other cities
            ListenerLocation("Canberra", "AU", "Australia/Sydney", -35.2809, 149.1300),
            ListenerLocation("Gold Coast", "AU", "Australia/Brisbane", -28.0167, 153.4000),
            ListenerLocation("Darwin", "AU", "Australia/Darwin", -12.4634, 130.8456),
            ListenerLocation("Hobart", "AU", "Australia/Hobart", -42.8821, 147.3272)
        )
    }
}
