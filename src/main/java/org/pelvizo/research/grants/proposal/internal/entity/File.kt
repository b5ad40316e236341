/*
 * Stores an uploaded file whole in one row, with its bytes in a LOB column beside its name,
 * content type and size; the database assigns the id on insert, so the id is null until then.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Lob

@Entity
class File(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        @Column(nullable = false)
        val name: String,

        @Column(nullable = false)
        val contentType: String,

        @Column(nullable = false)
        val size: Long,

        @Lob
        @Column(nullable = false)
        val data: ByteArray
)
