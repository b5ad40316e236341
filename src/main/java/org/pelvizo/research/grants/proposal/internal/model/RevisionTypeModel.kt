/*
 * Immutable hypermedia model for a revision type lookup entry: a code, its description and an
 * active flag.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

/**
 * Sets the HAL rel names for one revision type and for a list.
 */
@Relation(
    itemRelation = "revisionType",
    collectionRelation = "revisionTypes"
)
data class RevisionTypeModel(
    val id: Long,
    val code: String,
    val description: String,
    val active: Boolean
) : RepresentationModel<RevisionTypeModel>()
