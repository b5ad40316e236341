/*
 * Carries a package's submission options as HAL output, nesting revision and submission type
 * models, either of which may be null; @Relation gives the item and the collection the same key.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.Link
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(collectionRelation = "propOppPkgSubmissionOptions", itemRelation = "propOppPkgSubmissionOptions")
data class PropOppPkgSubmissionOptionsModel(
    val id: Long,
    val revisionType: RevisionTypeModel?,
    val submissionType: SubmissionTypeModel?,
    val propOppPackageId: Long,
    val parentLink: Link
) : RepresentationModel<PropOppPkgSubmissionOptionsModel>()
