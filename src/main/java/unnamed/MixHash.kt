package unnamed

/** One step of a data class's hashCode: adds the Boolean field's hash to [hash], then multiplies by [multiplier]. */
fun mixHash(hash: Int, multiplier: Int, flag: Boolean): Int = (hash + flag.hashCode()) * multiplier
