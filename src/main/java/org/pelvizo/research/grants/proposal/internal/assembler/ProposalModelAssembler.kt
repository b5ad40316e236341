/*
 * Maps Proposal entities to ProposalModel through RepresentationModelAssemblerSupport. toModel
 * calls createModelWithId, which gets the fields from instantiateModel and then adds a self link
 * of ProposalController's base path followed by the id.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.ProposalController
import org.pelvizo.research.grants.proposal.internal.entity.Proposal
import org.pelvizo.research.grants.proposal.internal.model.ProposalModel
import org.springframework.hateoas.server.mvc.RepresentationModelAssemblerSupport

/**
 * Converts a Proposal entity to its model, with a self link under the proposal controller.
 */
class ProposalModelAssembler :
    RepresentationModelAssemblerSupport<Proposal, ProposalModel>(ProposalController::class.java, ProposalModel::class.java) {

    /**
     * An unsaved proposal has a null id, and !! throws before any model is built.
     */
    override fun toModel(entity: Proposal): ProposalModel {
        return createModelWithId(entity.id!!, entity)
    }

    override fun instantiateModel(entity: Proposal) =
        ProposalModel(
            id = entity.id!!,
            principalInvestigator = entity.principalInvestigator,
            proposalNumber = entity.proposalNumber,
            sponsorName = entity.sponsorName,
            title = entity.title
        )
}
