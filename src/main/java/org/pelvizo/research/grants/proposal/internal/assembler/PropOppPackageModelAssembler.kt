/*
 * Turns a pair of proposal id and package into a PropOppPackageModel that carries HATEOAS links.
 * The Long in the pair is the proposal id, and every link built here gets it, so the package, its
 * opportunity and its children all resolve under the same proposal. toModel calls
 * instantiateModel, which copies the package fields and hands each child collection to a private
 * mapper. Form overrides go instead to the injected PropOppPkgFormOverrideAssembler, which adds
 * each override's own self link. Any id or parent reference that is still null throws
 * NullPointerException while mapping.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.PropOppPackageController
import org.pelvizo.research.grants.proposal.internal.controller.PropOpportunityController
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgAssistanceListing
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgForm
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgSubmissionOptions
import org.pelvizo.research.grants.proposal.internal.model.PropOppPackageModel
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgAssistanceListingModel
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgFormModel
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgSubmissionOptionsModel
import org.pelvizo.research.grants.proposal.internal.model.RevisionTypeModel
import org.pelvizo.research.grants.proposal.internal.model.SubmissionTypeModel
import org.springframework.hateoas.server.mvc.RepresentationModelAssemblerSupport
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn

/**
 * This component is responsible for converting a PropOppPackage Entity to its data model
 * representation with HATEOAS links.  It overrides the instantiateModel method so that the entity
 * children can be converted to their child models.
 */
class PropOppPackageModelAssembler(
    private val propOppPkgFormOverrideAssembler: PropOppPkgFormOverrideAssembler
) : RepresentationModelAssemblerSupport<Pair<Long, PropOppPackage>, PropOppPackageModel>(
    PropOppPackageController::class.java, PropOppPackageModel::class.java
) {

    /**
     * The self link points at the package's own GET under its proposal and opportunity; a package
     * with a null id fails here.
     */
    override fun toModel(entity: Pair<Long, PropOppPackage>): PropOppPackageModel {
        // The model body is built first, including all children, so a null anywhere in the child
        // graph fails before the self link is added.
        return instantiateModel(entity).add(linkTo(methodOn(PropOppPackageController::class.java)
            .getPropOppPackageById(entity.first, entity.second.propOpportunityId!!, entity.second.id!!)).withSelfRel())
    }

    /**
     * Overrides the base class's reflective instantiation so the model is built through its
     * constructor. The opportunity field is a link to the parent opportunity's GET, built with the
     * same proposal id and marked with the self relation.
     */
    override fun instantiateModel(entity: Pair<Long, PropOppPackage>) =
        PropOppPackageModel(
            id = entity.second.id!!,
            packageId = entity.second.packageId,
            competitionId = entity.second.competitionId,
            competitionTitle = entity.second.competitionTitle,
            openingDate = entity.second.openingDate,
            closingDate = entity.second.closingDate,
            provider = entity.second.provider,
            schemaUrl = entity.second.schemaUrl,
            instructionsUrl = entity.second.instructionsUrl,
            linked = entity.second.linked,
            propOpportunityId = entity.second.propOpportunityId!!,
            opportunity = linkTo(methodOn(PropOpportunityController::class.java)
                .getPropOpportunityById(entity.first, entity.second.propOpportunityId!!)).withSelfRel(),

            assistanceListings = mapAssistanceListings(entity.first, entity.second.assistanceListings),
            forms = mapForms(entity.first, entity.second.forms),
            formOverrides = mapFormsOverrides(entity.first, entity.second.formOverrides),
            submissionOptions = mapSubmissionOptions(entity.first, entity.second.submissionOptions)
        )

    /**
     * Each listing's parent link is built from the listing's own package reference, not the
     * package being assembled. That reference must be loaded and saved, or pop!! and id!! throw.
     * An empty list maps to an empty list.
     */
    private fun mapAssistanceListings(proposalId: Long, assistanceListings: List<PropOppPkgAssistanceListing>) =
        assistanceListings.map { entity ->
            PropOppPkgAssistanceListingModel(
                id = entity.id!!,
                alNumber = entity.alNumber,
                title = entity.title,
                propOppPackageId = entity.propOppPackageId!!,
                parentLink = entity.`package`.let { pop ->
                    linkTo(methodOn(PropOppPackageController::class.java)
                        .getPropOppPackageById(proposalId, pop!!.propOpportunityId!!, pop.id!!)).withSelfRel()
                }
            )
        }

    /**
     * Pairs every override with the proposal id so the override assembler can build links under
     * the right proposal. The result is a collection model whose entries each carry a self link;
     * no overrides gives an empty collection.
     */
    private fun mapFormsOverrides(proposalId: Long, formOverrides: List<PropOppPkgFormOverride>) =
        propOppPkgFormOverrideAssembler.toCollectionModel(
            formOverrides.map { Pair(proposalId, it) }
        )

    /**
     * Forms are mapped in list order; each one gets a link to its package and a flag saying
     * whether an override replaces it.
     */
    private fun mapForms(proposalId: Long, forms: List<PropOppPkgForm>) =
        forms.map { entity ->
            PropOppPkgFormModel(
                id = entity.id!!,
                name = entity.name,
                formVersion = entity.formVersion,
                mandatory = entity.mandatory,
                overridden = entity.`package`!!.formOverrides.any {
                    // Only active overrides that match both name and version count. For a form
                    // named A at version 2.0, an active override named A at 2.0 sets overridden to
                    // true; an inactive one, or one at version 1.0, leaves it false. The check
                    // reads the form's own package's overrides, so that package must be loaded.
                    it.active && it.name == entity.name && it.formVersion == entity.formVersion
                },
                propOppPackageId = entity.propOppPackageId!!,
                `package` = entity.`package`.let { pop ->
                    linkTo(methodOn(PropOppPackageController::class.java)
                        .getPropOppPackageById(proposalId, pop!!.propOpportunityId!!, pop.id!!)).withSelfRel()
                }
            )
        }

    /**
     * A package without submission options maps to null rather than to an empty model.
     */
    private fun mapSubmissionOptions(proposalId: Long, submissionOptions: PropOppPkgSubmissionOptions?) =
        submissionOptions?.let {
            // Inside the let block the code reads the non-null parameter through smart cast, not
            // it. Its id and propOppPackageId must both be set.
            PropOppPkgSubmissionOptionsModel(
            id = submissionOptions.id!!,
            revisionType = submissionOptions.revisionType?.let {
                // A missing revision type stays null in the model; a present one is copied field
                // by field and must have an id.
                RevisionTypeModel(
                    id = it.id!!,
                    active = it.active,
                    description = it.description,
                    code = it.code
                )
            },
            submissionType = submissionOptions.submissionType?.let {
                // Handled like the revision type: null passes through, and a present submission
                // type needs an id.
                SubmissionTypeModel(
                    id = it.id!!,
                    active = it.active,
                    description = it.description,
                    code = it.code
                )
            },
            propOppPackageId = submissionOptions.propOppPackageId!!,
                parentLink = submissionOptions.`package`.let { pop ->
                    linkTo(methodOn(PropOppPackageController::class.java)
                        .getPropOppPackageById(proposalId, pop!!.propOpportunityId!!, pop.id!!)).withSelfRel()
                }
        )}


}
