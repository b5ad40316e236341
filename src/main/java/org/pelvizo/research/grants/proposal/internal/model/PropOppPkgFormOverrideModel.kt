/*
 * Immutable hypermedia model that pairs a form override's PDF and XML file models with its
 * attachment models. It also carries the owning package's id and a Link to that package. Extending
 * RepresentationModel lets callers add more links.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.Link
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

/**
 * In HAL output a single item uses the rel propOppPkgFormOverride, and a list is embedded under
 * propOppPkgFormOverrides.
 */
@Relation(itemRelation = "propOppPkgFormOverride", collectionRelation = "propOppPkgFormOverrides")
data class PropOppPkgFormOverrideModel(
    val id: Long,
    val name: String,
    val formVersion: String,
    val active: Boolean,
    val pdfFile: FileModel,
    val xmlFile: FileModel,
    val formOvrdAttachments: List<PropOppPkgFormOvrdAttachmentModel>,
    val propOppPackageId: Long,
    val `package`: Link
) : RepresentationModel<PropOppPkgFormOverrideModel>()
