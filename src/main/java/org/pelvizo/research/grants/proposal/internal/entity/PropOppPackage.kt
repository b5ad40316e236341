/*
 * JPA entity for an opportunity package row and its child records: listings, forms, form overrides
 * and one submission-options record. The child collections are exposed only as copies, so changes
 * go through add/remove, which set or clear the child's `package` field along with the list.
 * Listings, forms and submission options are cascaded with orphan removal, so saving the package
 * saves them and dropping one deletes its row on flush. Form overrides have no cascade, so they
 * must be saved on their own.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Convert
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.OneToOne
import java.net.URL
import java.time.Instant
import java.time.LocalDate
import org.hibernate.annotations.CreationTimestamp
import org.hibernate.annotations.UpdateTimestamp
import org.pelvizo.research.grants.sys.conversion.internal.jpaconverter.URLConverter

/**
 * The id stays null until insert because IDENTITY lets the database assign it; insertedAt and
 * updatedAt are filled by Hibernate on insert and update.
 */
@Entity
data class PropOppPackage(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long? = null,

        @Column(nullable = false)
        val packageId: String,

        val competitionId: String?,

        val competitionTitle: String?,

        val openingDate: LocalDate?,

        val closingDate: LocalDate?,

        @Column(nullable = false)
        val provider: String,

        @Convert(converter = URLConverter::class)
        @Column(nullable = false)
        val schemaUrl: URL,

        @Convert(converter = URLConverter::class)
        val instructionsUrl: URL?,

        @Column(nullable = false)
        val linked: Boolean,

        @Column(name = "prop_opportunity_id", nullable = false, insertable = true, updatable = true)
        val propOpportunityId: Long? = null,

        @Column(name = "inserted_at", nullable = false, updatable = false)
        @CreationTimestamp
        val insertedAt: Instant? = null,

        @Column(name = "updated_at", nullable = false)
        @UpdateTimestamp
        val updatedAt: Instant? = null,

        @OneToMany(cascade = [CascadeType.ALL], fetch = FetchType.LAZY, mappedBy = "package", orphanRemoval = true)
        private var _assistanceListings: MutableList<PropOppPkgAssistanceListing> = mutableListOf(),

        @OneToMany(cascade = [CascadeType.ALL], fetch = FetchType.LAZY, mappedBy = "package", orphanRemoval = true)
        private var _forms: MutableList<PropOppPkgForm> = mutableListOf(),

        @OneToMany(fetch = FetchType.LAZY, mappedBy = "package")
        private var _formOverrides: MutableList<PropOppPkgFormOverride> = mutableListOf(),

        @OneToOne(cascade = [CascadeType.ALL], fetch = FetchType.LAZY, mappedBy = "package", orphanRemoval = true)
        private var _submissionOptions: PropOppPkgSubmissionOptions? = null
) {
        // Each read returns a new copy, so adding to the result never reaches the mapped list.
        val assistanceListings get() = _assistanceListings.toList()

        val forms get() = _forms.toList()

        // The overrides mapping has no cascade, so an override added here is linked but not stored
        // by saving the package.
        val formOverrides get() = _formOverrides.toList()

        // The setter links the options back to this package and stores them in _submissionOptions
        var submissionOptions: PropOppPkgSubmissionOptions?
                get() = _submissionOptions
                set(value) {
                        // Assigning null drops the old options, which orphan removal deletes on
                        // flush; the old object keeps its own `package` value.
                        _submissionOptions = value?.apply {
                                this.`package` = this@PropOppPackage
                        }
                }

        // The child side owns the foreign key (mappedBy), so without setting `package` the listing
        // would be saved with no link to this package.
        fun add(assistanceListing: PropOppPkgAssistanceListing) {
                assistanceListing.`package` = this
                _assistanceListings.add(assistanceListing)
        }

        // Every element goes through add, so each is back-linked; an empty list changes nothing.
        fun addAllAssistanceListings(assistanceListings: List<PropOppPkgAssistanceListing>) {
                assistanceListings.forEach { this.add(it) }
        }

        fun add(form: PropOppPkgForm) {
                _forms.add(form)
                form.`package` = this
        }

        fun addAllForms(forms: List<PropOppPkgForm>) {
                forms.forEach { this.add(it) }
        }

        // Even if the listing was not in the list, its `package` is still set to null; a removed
        // listing's row is deleted on flush.
        fun remove(assistanceListing: PropOppPkgAssistanceListing) {
						_assistanceListings.remove(assistanceListing)
						assistanceListing.`package` = null
        }

        fun remove(form: PropOppPkgForm) {
						_forms.remove(form)
						form.`package` = null
        }

        fun add(formOverride: PropOppPkgFormOverride) {
                _formOverrides.add(formOverride)
                formOverride.`package` = this
        }

        // Unlike forms, a removed override's row is not deleted by this mapping; only its
        // `package` value is cleared.
        fun remove(formOverride: PropOppPkgFormOverride) {
                _formOverrides.remove(formOverride)
                formOverride.`package` = null
        }
}
