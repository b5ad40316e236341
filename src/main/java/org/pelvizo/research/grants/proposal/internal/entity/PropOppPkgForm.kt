/*
 * Records one form of an opportunity package by name and version, with whether it is mandatory;
 * each row must belong to one package through the not-null prop_opp_package_id column.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne

@Entity
data class PropOppPkgForm(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        @Column(nullable = false)
        val name: String,

        @Column(nullable = false)
        val formVersion: String,

        @Column(nullable = false)
        val mandatory: Boolean
) {
        // Declared in the body, so the back-reference stays out of equals, hashCode and toString.
        @ManyToOne(fetch = FetchType.LAZY)
        @JoinColumn(name = "prop_opp_package_id", nullable = false)
        var `package`: PropOppPackage? = null

        /**
         * Null until the package is set. Saving before then breaks the not-null join column, and
         * the value stays null while the package itself is unsaved.
         */
        val propOppPackageId: Long?
                get() = `package`?.id
}
