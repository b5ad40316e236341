/*
 * Immutable hypermedia model for a submission type lookup entry, shaped the same way as
 * RevisionTypeModel.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(
    itemRelation = "submissionType",
    collectionRelation = "submissionTypes"
)
/**
 * The active flag travels with each entry, so inactive codes can still be returned.
 */
data class SubmissionTypeModel(
    val id: Long,
    val code: String,
    val description: String,
    val active: Boolean
) : RepresentationModel<SubmissionTypeModel>()
