/*
 * Immutable Spring HATEOAS response model for one package, bundling its identifiers, optional
 * competition dates, URLs and nested child models. Form overrides are a CollectionModel and so
 * carry their own links, while forms and assistance listings are plain lists.
 */
package org.pelvizo.research.grants.proposal.internal.model

import java.net.URL
import java.time.LocalDate

import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.Link
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

/**
 * HAL rendering uses these relation names instead of ones derived from the class name, so embedded
 * collections appear under propOppPackages.
 */
@Relation(collectionRelation = "propOppPackages", itemRelation = "propOppPackage")
data class PropOppPackageModel(
    val id: Long,
    val packageId: String,
    val competitionId: String?,
    val competitionTitle: String?,
    val openingDate: LocalDate?,
    val closingDate: LocalDate?,
    val provider: String,
    val schemaUrl: URL,
    val instructionsUrl: URL?,
    val linked: Boolean,
    val propOpportunityId: Long,
    val opportunity: Link,
    val assistanceListings: List<PropOppPkgAssistanceListingModel>,
    val forms: List<PropOppPkgFormModel>,
    val formOverrides: CollectionModel<PropOppPkgFormOverrideModel>,
    val submissionOptions: PropOppPkgSubmissionOptionsModel?,
) : RepresentationModel<PropOppPackageModel>()
