/*
 * Route step carrying a pairing code and its expiry; toString labels it ShowCode.
 */
package unnamed

import unnamed.Route as PairingStep

data class PairingCode(val code: String, val expiresAt: Long) : PairingStep {
    override val title: String get() = "Pairing code"

    override fun toString(): String = "ShowCode(code=$code, expiresAt=$expiresAt)"
}
