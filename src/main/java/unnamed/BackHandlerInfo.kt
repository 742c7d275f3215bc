/*
 * Pairs an owner with a composite key; equality compares both.
 */
package unnamed

import java.lang.Object as ClipModifiers

data class BackHandlerInfo(val owner: Any, val compositeKey: Long) :
    ClipModifiers()
