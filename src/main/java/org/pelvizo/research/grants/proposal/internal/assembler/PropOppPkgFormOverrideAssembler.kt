/*
 * Turns a pair of proposal id and form override into a PropOppPkgFormOverrideModel that carries
 * HATEOAS links. It is called directly, and also through toCollectionModel from the package
 * assembler. instantiateModel copies the override fields, wraps its PDF file, its XML file and
 * each attachment file in a FileModel, and adds a link to the owning package. toModel then adds
 * the override's own self link.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.PropOppPackageController
import org.pelvizo.research.grants.proposal.internal.controller.PropOppPkgFormOverrideController
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOvrdAttachment
import org.pelvizo.research.grants.proposal.internal.model.FileModel
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgFormOverrideModel
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgFormOvrdAttachmentModel
import org.springframework.hateoas.server.mvc.RepresentationModelAssemblerSupport
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn

/**
 * This component is responsible for converting a PropOppPkgFormOverrideEntity to its data model
 * representation with HATEOAS links.  It overrides the instantiateModel method so that the entity
 * children can be converted to their child models.
 */
class PropOppPkgFormOverrideAssembler :
    RepresentationModelAssemblerSupport<Pair<Long, PropOppPkgFormOverride>, PropOppPkgFormOverrideModel>(
    PropOppPkgFormOverrideController::class.java,
    PropOppPkgFormOverrideModel::class.java
) {

    /**
     * The self link points at the override's own GET under its package; an unsaved override
     * throws NullPointerException.
     */
    override fun toModel(entity: Pair<Long, PropOppPkgFormOverride>): PropOppPkgFormOverrideModel {
        // The path mixes two sources: the opportunity id comes through the loaded package, while
        // the package id comes from the override's own propOppPackageId field. Both must be
        // present.
        return instantiateModel(entity).add(linkTo(methodOn(PropOppPkgFormOverrideController::class.java)
            .getPropOppPkgFormOverrideById(entity.first, entity.second.`package`!!.propOpportunityId!!,
                entity.second.propOppPackageId!!, entity.second.id!!)).withSelfRel())
    }

    /**
     * Both the PDF file and the XML file are always turned into FileModels here, and each needs a
     * saved id or mapping throws.
     */
    override fun instantiateModel(entity: Pair<Long, PropOppPkgFormOverride>) =
        PropOppPkgFormOverrideModel(
        id = entity.second.id!!,
        name = entity.second.name,
        formVersion = entity.second.formVersion,
        active = entity.second.active,
            pdfFile = FileModel(
                id = entity.second.pdfFile.id!!,
                name = entity.second.pdfFile.name,
                contentType = entity.second.pdfFile.contentType,
                size = entity.second.pdfFile.size
            ),
            xmlFile = FileModel(
                id = entity.second.xmlFile.id!!,
                name = entity.second.xmlFile.name,
                contentType = entity.second.xmlFile.contentType,
                size = entity.second.xmlFile.size
            ),
        formOvrdAttachments = mapFormOvrdAttachments(entity.second.formOvrdAttachments),
        propOppPackageId = entity.second.propOppPackageId!!,
        `package` = entity.second.`package`.let { pop ->
            linkTo(methodOn(PropOppPackageController::class.java)
                .getPropOppPackageById(
                    entity.first,
                    pop!!.propOpportunityId!!,
                    pop.id!!
                ))
                .withSelfRel()
        }
    )

    /**
     * Attachments are mapped in list order without links of their own; an empty list gives an
     * empty list.
     */
    private fun mapFormOvrdAttachments(formOvrdAttachments: List<PropOppPkgFormOvrdAttachment>) =
        formOvrdAttachments.map {
            // Each attachment refers back to its override only by id, and its file must already
            // have an id.
            PropOppPkgFormOvrdAttachmentModel(
                id = it.id!!,
                fileKey = it.fileKey,
                fileName = it.fileName,
                attachmentFile = FileModel(
                    id = it.attachmentFile.id!!,
                    name = it.attachmentFile.name,
                    contentType = it.attachmentFile.contentType,
                    size = it.attachmentFile.size
                ),
                propOppPkgFormOverrideId = it.propOppPkgFormOverrideId!!
        )
    }

}
