/*
 * HAL form of a proposal's opportunity; in a collection the items sit under
 * _embedded.propOpportunities, as @Relation sets.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(collectionRelation = "propOpportunities", itemRelation = "propOpportunity")
data class PropOpportunityModel(
    val id: Long,
    val opportunityNumber: String,
    val opportunityTitle: String,
    val linked: Boolean,
    val proposalId: Long,
    val ggOpportunityId: Long
) : RepresentationModel<PropOpportunityModel>()
