/*
 * Value holder for a periodic job's repeat interval and flex window in milliseconds. Its equality,
 * hashing and string form are all based on both fields.
 */
package unnamed

class PeriodicityInfo(

    /**
     * repeat interval
     * 주기 작업 반복 간격입니다.
     */
    val repeatIntervalMillis: Long,

    /**
     * 주기 작업이 실행될 수 있는 유연 구간 길이입니다.
     */
    val flexIntervalMillis: Long,
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || this::class.java != o::class.java) return false
        val that = o as PeriodicityInfo
        return repeatIntervalMillis == that.repeatIntervalMillis &&
            flexIntervalMillis == that.flexIntervalMillis
    }

    override fun hashCode(): Int {
        var result = repeatIntervalMillis.hashCode()
        // Combines both fields with the usual 31 multiplier, so instances that compare equal also
        // share a hash.
        result = 31 * result + flexIntervalMillis.hashCode()
        return result
    }

    override fun toString(): String {
        // Example: 900000 and 300000 print as PeriodicityInfo{repeatIntervalMillis=900000,
        // flexIntervalMillis=300000}.
        return "PeriodicityInfo{" +
            "repeatIntervalMillis=" +
            repeatIntervalMillis +
            ", flexIntervalMillis=" +
            flexIntervalMillis +
            '}'
    }
}
