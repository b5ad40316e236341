/*
 * Holds the override's PDF and XML files and its attachment list. Saving the override cascades to
 * both File rows and to every attachment, and dropping an attachment from the list deletes it as
 * an orphan. The database also deletes overrides when their package row is deleted. Because of
 * mappedBy, the attachment's formOverride is the side JPA writes, so attachments must go through
 * add, which sets both sides.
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
import jakarta.persistence.OneToMany
import jakarta.persistence.OneToOne
import org.hibernate.annotations.OnDelete
import org.hibernate.annotations.OnDeleteAction

/**
 * An uploaded override of one form (name and version) of a package, with its files. Not a data
 * class, so the package back-reference stays out of equals, hashCode and toString.
 */
@Entity
class PropOppPkgFormOverride(
        @Column(nullable = false)
        val name: String,

        @Column(nullable = false)
        val formVersion: String,

        @Column(nullable = false)
        val active: Boolean,

        @OneToOne(cascade = [CascadeType.ALL], optional = false)
        val pdfFile: File,

        @OneToOne(cascade = [CascadeType.ALL], optional = false)
        val xmlFile: File,

        @ManyToOne(fetch = FetchType.LAZY)
        @JoinColumn(name = "prop_opp_package_id", nullable = false)
        @OnDelete(action = OnDeleteAction.CASCADE)
        var `package`: PropOppPackage?
) {
        /**
         * The id sits in the body, so the constructor takes only the mapped columns; the database
         * fills the id on insert.
         */
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null

        @OneToMany(cascade = [CascadeType.ALL], mappedBy = "formOverride", orphanRemoval = true)
        val formOvrdAttachments: MutableList<PropOppPkgFormOvrdAttachment> = mutableListOf()

        val propOppPackageId: Long?
                get() = `package`?.id

        fun add(attachment: PropOppPkgFormOvrdAttachment) {
                // Without this line the attachment's foreign key would be written from a null
                // reference, and its insert would break the not-null column.
                attachment.formOverride = this
                formOvrdAttachments.add(attachment)
        }
}
