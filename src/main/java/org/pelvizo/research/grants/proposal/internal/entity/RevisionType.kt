package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id

/**
 * An SF-424 revision type; the rows ship as seed data (data.sql).
 */
@Entity
data class RevisionType(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        @Column(nullable = false)
        val code: String,

        @Column(nullable = false)
        val description: String,

        @Column(nullable = false)
        val active: Boolean
)
