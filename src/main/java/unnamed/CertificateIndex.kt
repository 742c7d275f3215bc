/*
 * Groups the given X.509 certificates by subject principal, keeping first-seen order, and compares
 * indexes by that grouping alone.
 */
package unnamed

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class CertificateIndex(vararg certificates: X509Certificate) {
    val certificatesBySubject = LinkedHashMap<X500Principal,MutableSet<X509Certificate>>()

    init {
        for (certificate in certificates) {
            val subject = certificate.subjectX500Principal

            // Certificates sharing a subject go into one set, and an equal certificate passed
            // twice is stored once.
            certificatesBySubject
                    .getOrPut(subject) { LinkedHashSet() }
                    .add(certificate)
        }
    }

    /**
     * Equality ignores insertion order, because linked maps and sets compare like plain maps and
     * sets.
     */
    override fun equals(other: Any?): Boolean =
            other === this || (other is CertificateIndex && other.certificatesBySubject == certificatesBySubject)

    override fun hashCode(): Int = certificatesBySubject.hashCode()
}
