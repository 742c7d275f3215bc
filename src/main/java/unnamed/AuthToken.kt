/*
 * Holds a token and an optional account as an AuthResult, and prints both in toString.
 */
package unnamed

data class AuthToken(val token: String, val account: String?) : AuthResult {
    override fun toString(): String = "Token(token=$token, account=$account)"
}
