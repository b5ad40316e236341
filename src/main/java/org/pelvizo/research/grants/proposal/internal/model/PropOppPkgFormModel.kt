/*
 * Immutable HATEOAS model for one package form, giving both the parent package's id and a Link to
 * it; `package` is backtick-quoted because it is a Kotlin keyword.
 */
package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.Link
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(collectionRelation = "propOppPkgForms", itemRelation = "propOppPkgForm")
data class PropOppPkgFormModel(
    val id: Long,
    val name: String,
    val formVersion: String,
    val mandatory: Boolean,
    val overridden: Boolean,
    val propOppPackageId: Long,
    val `package`: Link
) : RepresentationModel<PropOppPkgFormModel>()
