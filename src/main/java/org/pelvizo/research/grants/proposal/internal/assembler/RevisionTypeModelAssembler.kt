/*
 * Maps RevisionType rows to RevisionTypeModel through RepresentationModelAssemblerSupport.
 * createModelWithId takes the fields from instantiateModel and appends the id to
 * RevisionTypeController's base path to form the self link.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.RevisionTypeController
import org.pelvizo.research.grants.proposal.internal.entity.RevisionType
import org.pelvizo.research.grants.proposal.internal.model.RevisionTypeModel
import org.springframework.hateoas.server.mvc.RepresentationModelAssemblerSupport

/**
 * Converts a RevisionType entity to its model, with a self link under the revision type controller.
 */
class RevisionTypeModelAssembler :
    RepresentationModelAssemblerSupport<RevisionType, RevisionTypeModel>(RevisionTypeController::class.java, RevisionTypeModel::class.java) {

    /**
     * The !! throws for a revision type with no id, that is, one not yet saved.
     */
    override fun toModel(entity: RevisionType): RevisionTypeModel {
        return createModelWithId(entity.id!!, entity)
    }

    override fun instantiateModel(entity: RevisionType) =
        RevisionTypeModel(
            id = entity.id!!,
            code = entity.code,
            description = entity.description,
            active = entity.active
        )
}
