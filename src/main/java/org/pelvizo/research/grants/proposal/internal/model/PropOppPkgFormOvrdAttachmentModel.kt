/*
 * Immutable hypermedia model for one attachment of a form override, holding its file key, name and
 * file model. The parent override is given only by its numeric id.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

/**
 * Sets the HAL rel names for one attachment and for a list of them.
 */
@Relation(itemRelation = "propOppPkgFormOvrdAttachment", collectionRelation = "propOppPkgFormOvrdAttachments")
data class PropOppPkgFormOvrdAttachmentModel(
    val id: Long,
    val fileKey: String,
    val fileName: String,
    val attachmentFile: FileModel,
    val propOppPkgFormOverrideId: Long
) : RepresentationModel<PropOppPkgFormOvrdAttachmentModel>()
