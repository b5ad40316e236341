/*
 * Stores a proposal's number and title, both required, with an optional investigator and sponsor
 * name; the id is generated on insert.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id

@Entity
data class Proposal(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        val principalInvestigator: String?,

        @Column(nullable = false)
        val proposalNumber: String,

        val sponsorName: String?,

        @Column(nullable = false)
        val title: String
)
