/*
 * HAL form of a proposal; in a collection the items sit under _embedded.proposals, as @Relation
 * sets.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(collectionRelation = "proposals", itemRelation = "proposal")
data class ProposalModel(
    val id: Long,
    val principalInvestigator: String?,
    val proposalNumber: String,
    val sponsorName: String?,
    val title: String
) : RepresentationModel<ProposalModel>()
