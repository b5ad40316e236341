/*
 * Holds one attachment file of a form override under a key and a file name. The File row is saved
 * and removed along with the attachment through the cascade, and the database deletes the
 * attachment itself when its override row is deleted.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToOne
import org.hibernate.annotations.OnDelete
import org.hibernate.annotations.OnDeleteAction

/**
 * A file attached to a form override. Not a data class, so the override back-reference stays out
 * of equals, hashCode and toString.
 */
@Entity
class PropOppPkgFormOvrdAttachment(
        @Column(nullable = false)
        val fileKey: String,

        @Column(nullable = false)
        val fileName: String,

        @OneToOne(cascade = [CascadeType.ALL], optional = false)
        val attachmentFile: File,

        @ManyToOne(fetch = FetchType.LAZY)
        @JoinColumn(name = "prop_opp_pkg_form_override_id", nullable = false)
        @OnDelete(action = OnDeleteAction.CASCADE)
        var formOverride: PropOppPkgFormOverride?
) {
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null

        /**
         * Null while formOverride is unset, or while the override has not been given an id, for
         * instance before its first insert.
         */
        val propOppPkgFormOverrideId: Long?
                get() = formOverride?.id
}
