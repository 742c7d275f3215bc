/*
 * Holds one screen's state: route, rows, session, name, busy flag and optional message.
 */
package unnamed

import unnamed.SessionState as ConnectionEvent

data class UiState2(
    val route: Route,
    val rows: List<Any?>,
    val session: ConnectionEvent,
    val name: String,
    val busy: Boolean,
    val message: String?
) {
    /**
     * Prints under the name Ui, not UiState2.
     */
    override fun toString(): String =
        "Ui(route=$route, rows=$rows, session=$session, name=$name, busy=$busy, message=$message)"
}
