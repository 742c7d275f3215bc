/*
 * Hostname verifier for TLS sessions that checks the first peer certificate's subject alternative
 * names. IP hostnames are matched against IP entries, type 7, after normalizing both sides. Other
 * hostnames are matched against DNS entries, type 2, with one leftmost wildcard label allowed. A
 * certificate with no entries of the needed type is rejected.
 */
package unnamed

import okio.utf8Size

import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

object CertificateHostnameVerifier : HostnameVerifier {
	/**
	 * Each entry pairs a type code with a value. Entries that are null, short or of another type
	 * are dropped, and a parsing error gives an empty list.
	 */
	@JvmStatic
	fun subjectAltNamesOfType(
		certificate: X509Certificate,
		type: Int
	): List<String> {
		return try {
			val entries = certificate.subjectAlternativeNames ?: return emptyList()
			entries.mapNotNull { entry ->
				if (entry == null || entry.size < 2 || entry[0] != type) {
					null
				} else {
					entry[1] as String?
				}
			}
		} catch (e: CertificateParsingException) {
			emptyList()
		}
	}

	@JvmStatic
	fun matchesHostname(
		hostname: String,
		certificate: X509Certificate
	): Boolean {
		if (AddressUtil.isIpAddress(hostname)) {
			val addressToMatch = AddressUtil.normalizeAddress(hostname)
			val subjectAltNames = subjectAltNamesOfType(certificate, 7)
			if (subjectAltNames != null && subjectAltNames.isEmpty()) {
				return false
			}
			return subjectAltNames.any { address ->
				AddressUtil.normalizeAddress(address) == addressToMatch
			}
		}

		var hostnameToMatch = hostname
		// Lowercases only when every character is a single UTF-8 byte, that is, plain ASCII.
		if (hostname.length == hostname.utf8Size().toInt()) {
			hostnameToMatch = hostname.lowercase(Locale.US)
		}
		val subjectAltNames = subjectAltNamesOfType(certificate, 2)
		if (subjectAltNames != null && subjectAltNames.isEmpty()) {
			return false
		}
		return subjectAltNames.any { candidate ->
			matchesDnsName(hostnameToMatch, candidate)
		}
	}

	override fun verify(hostname: String, session: SSLSession): Boolean {
		// Rejects any hostname that is not plain ASCII before touching the session.
		if (hostname.length != hostname.utf8Size().toInt()) {
			return false
		}
		return try {
			val certificate = session.peerCertificates[0] as X509Certificate
			matchesHostname(hostname, certificate)
		} catch (e: SSLException) {
			false
		}
	}

	/**
	 * Adds a trailing dot to both sides so "example.com" and "example.com." match. Empty names, a
	 * leading dot or a trailing double dot are rejected.
	 */
	private fun matchesDnsName(hostname: String, name: String?): Boolean {
		if (hostname.isEmpty() || hostname.startsWith(".") || hostname.endsWith("..")) {
			return false
		}
		if (name.isNullOrEmpty() || name.startsWith(".") || name.endsWith("..")) {
			return false
		}

		val normalizedHostname = if (hostname.endsWith(".")) hostname else "$hostname."
		val normalizedName = if (name.endsWith(".")) name else "$name."
		val lowercaseName = if (normalizedName.length == normalizedName.utf8Size().toInt()) {
			normalizedName.lowercase(Locale.US)
		} else {
			normalizedName
		}

		if (!lowercaseName.contains("*")) {
			return normalizedHostname == lowercaseName
		}
		// A wildcard is allowed only as the whole first label, and only once.
		if (!lowercaseName.startsWith("*.") || lowercaseName.indexOf('*', startIndex = 1) != -1) {
			return false
		}
		if (normalizedHostname.length < lowercaseName.length || "*." == lowercaseName) {
			return false
		}

		val suffix = lowercaseName.substring(1)
		if (!normalizedHostname.endsWith(suffix)) {
			return false
		}
		// For "a.example.com." against "*.example.com.", the suffix is ".example.com." and
		// remainingLen is 1. No dot appears before index 0, so it matches. For "a.b.example.com.",
		// remainingLen is 3 and a dot is found at 1, so it does not match.
		val remainingLen = normalizedHostname.length - suffix.length
		if (remainingLen <= 0) {
			return true
		}
		// The wildcard may only stand for a single label.
		val index = normalizedHostname.lastIndexOf('.', startIndex = remainingLen - 1)
		return index == -1
	}
}
