package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne

/**
 * Either type may be null. Neither is cascaded, so the referenced rows must already be saved.
 */
@Entity
data class PropOppPkgSubmissionOptions(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        @ManyToOne
        val submissionType: SubmissionType?,

        @ManyToOne
        val revisionType: RevisionType?
) {
        // Declared in the body, so the back-reference stays out of equals, hashCode and toString.
        // Mapped many-to-one, so the foreign key carries no unique index: options that replace
        // others are inserted before orphan removal deletes the old row.
        @ManyToOne(fetch = FetchType.LAZY)
        @JoinColumn(name = "prop_opp_package_id", nullable = false)
        var `package`: PropOppPackage? = null

        /**
         * Null until the options are attached to a package and that package has been saved.
         */
        val propOppPackageId: Long?
                get() = `package`?.id
}
