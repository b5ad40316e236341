/*
 * Turns PropOpportunity rows into HAL models, copying every column. It adds a self link built
 * through methodOn, which records a call to PropOpportunityController.getPropOpportunityById with
 * the proposal and opportunity ids instead of running it.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.PropOpportunityController
import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity
import org.pelvizo.research.grants.proposal.internal.model.PropOpportunityModel
import org.springframework.hateoas.server.RepresentationModelAssembler
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn

/**
 * Converts a PropOpportunity entity to its model. The self link sits under the opportunity's
 * proposal, so it is built from both ids.
 */
class PropOpportunityModelAssembler : RepresentationModelAssembler<PropOpportunity, PropOpportunityModel> {

    /**
     * entity.id!! throws for an opportunity that has not been saved yet, since its id is only
     * generated on insert; the link then uses that same checked id.
     */
    override fun toModel(entity: PropOpportunity): PropOpportunityModel =
        PropOpportunityModel(
            id = entity.id!!,
            opportunityNumber = entity.opportunityNumber,
            opportunityTitle = entity.opportunityTitle,
            linked = entity.linked,
            proposalId = entity.proposalId,
            ggOpportunityId = entity.ggOpportunityId
        ).add(linkTo(methodOn(PropOpportunityController::class.java)
            .getPropOpportunityById(entity.proposalId, entity.id)).withSelfRel())
}
