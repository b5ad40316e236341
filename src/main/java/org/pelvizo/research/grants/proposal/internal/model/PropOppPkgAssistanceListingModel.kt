/*
 * Carries one assistance listing as HAL output, together with its package id and a parentLink
 * field; @Relation names its keys under _embedded.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.Link
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(collectionRelation = "propOppPkgAssistanceListings", itemRelation = "propOppPkgAssistanceListing")
data class PropOppPkgAssistanceListingModel(
    val id: Long,
    val alNumber: String,
    val title: String?,
    val propOppPackageId: Long,
    val parentLink: Link
) : RepresentationModel<PropOppPkgAssistanceListingModel>()
