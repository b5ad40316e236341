/*
 * Maps SubmissionType rows to SubmissionTypeModel through RepresentationModelAssemblerSupport.
 * createModelWithId takes the fields from instantiateModel and appends the id to
 * SubmissionTypeController's base path to form the self link.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.SubmissionTypeController
import org.pelvizo.research.grants.proposal.internal.entity.SubmissionType
import org.pelvizo.research.grants.proposal.internal.model.SubmissionTypeModel
import org.springframework.hateoas.server.mvc.RepresentationModelAssemblerSupport

/**
 * Converts a SubmissionType entity to its model, with a self link under the submission type controller.
 */
class SubmissionTypeModelAssembler :
    RepresentationModelAssemblerSupport<SubmissionType, SubmissionTypeModel>(SubmissionTypeController::class.java, SubmissionTypeModel::class.java) {

    /**
     * The !! throws for a submission type with no id, that is, one not yet saved.
     */
    override fun toModel(entity: SubmissionType): SubmissionTypeModel {
        return createModelWithId(entity.id!!, entity)
    }

    override fun instantiateModel(entity: SubmissionType) =
        SubmissionTypeModel(
            id = entity.id!!,
            code = entity.code,
            description = entity.description,
            active = entity.active
        )
}
