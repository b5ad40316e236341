/*
 * Ties a proposal to an opportunity through plain id columns rather than JPA relations, so
 * proposalId and ggOpportunityId are stored as values and nothing is loaded or cascaded through
 * them.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id

@Entity
data class PropOpportunity(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        @Column(nullable = false)
        val opportunityNumber: String,

        @Column(nullable = false)
        val opportunityTitle: String,

        @Column(nullable = false)
        val linked: Boolean,

        @Column(nullable = false)
        val proposalId: Long,

        @Column(nullable = false)
        val ggOpportunityId: Long
)
