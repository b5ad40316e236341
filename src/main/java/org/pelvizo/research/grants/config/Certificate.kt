/*
 * Holds certificate bytes with their passphrase, overriding equals and hashCode so instances with
 * the same array content and password are equal.
 */
package org.pelvizo.research.grants.config

/**
 * A certificate's bytes, along with its passphrase.
 */
data class Certificate(val certificate: ByteArray, val password: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Certificate

        // Arrays compare by reference by default, so contentEquals is needed for value equality.
        if (!certificate.contentEquals(other.certificate)) return false
        if (password != other.password) return false

        return true
    }

    override fun hashCode(): Int {
        var result = certificate.contentHashCode()
        result = 31 * result + password.hashCode()
        return result
    }
}
