/*
 * Serves REST endpoints that list, fetch, upsert and delete the packages under one opportunity of
 * a proposal. Each package lookup is scoped by both path ids, so a package under another proposal
 * or opportunity reads as not found. The upsert checks that the body's package id and child ids
 * already belong to that scope, and it unlinks any other linked package. It then rebuilds the
 * entity from the body, resolves submission and revision types by id, and saves it. Results are
 * paired with the path's proposal id before the assembler turns them into models.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import java.net.URL
import java.time.LocalDate
import kotlin.jvm.optionals.getOrNull
import org.pelvizo.research.grants.proposal.internal.assembler.PropOppPackageModelAssembler
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgAssistanceListing
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgForm
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgSubmissionOptions
import org.pelvizo.research.grants.proposal.internal.model.PropOppPackageModel
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.repository.RevisionTypeRepository
import org.pelvizo.research.grants.proposal.internal.repository.SubmissionTypeRepository
import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * Keeps no state beyond the injected repositories and assembler, so each request stands on its
 * own.
 */
@RestController
@RequestMapping("/api/v1/proposals")
class PropOppPackageController(
    private val repository: PropOppPackageRepository,
    private val revisionTypeRepository: RevisionTypeRepository,
    private val submissionTypeRepository: SubmissionTypeRepository,
    private val assembler: PropOppPackageModelAssembler
) {

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages")
    fun getAllPropOppPackages(@PathVariable proposalId: Long, @PathVariable propOpportunityId: Long): CollectionModel<PropOppPackageModel> {
        // The assembler takes (proposalId, package) pairs, so the path's proposal id goes with
        // every result; no matches give an empty collection that still carries the self link.
        val packages = repository.findByProposalIdAndPropOpportunityId(proposalId, propOpportunityId)
            .map { Pair(proposalId, it) }
        // The self link is built from the same two path ids, so it points back at this exact
        // listing.
        return assembler.toCollectionModel(packages)
            .add(WebMvcLinkBuilder.linkTo(WebMvcLinkBuilder.methodOn(PropOppPackageController::class.java).getAllPropOppPackages(proposalId, propOpportunityId)).withSelfRel())
    }

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{id}")
    fun getPropOppPackageById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable id: Long
    ): ResponseEntity<PropOppPackageModel> {
        // A package that exists under a different proposal or opportunity does not match, so it
        // gets 404 just like a missing id.
        return repository.findByProposalIdAndPropOpportunityIdAndId(proposalId, propOpportunityId, id)
            .map { ResponseEntity.ok(assembler.toModel(Pair(proposalId, it))) }
            .orElse(ResponseEntity.notFound().build())
    }

    @PostMapping("/{proposalId}/opportunities/{propOpportunityId}/packages")
    fun createOrUpdatePropOppPackage(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @RequestBody propOppPackageUpsertDto: PropOppPackageUpsertDto
    ): ResponseEntity<PropOppPackageModel> {
        // A null id means create. A non-null id means update, and that package must be found under
        // these path ids.
        val existingId = propOppPackageUpsertDto.id
        val existing = existingId?.let { repository.findByProposalIdAndPropOpportunityIdAndId(proposalId, propOpportunityId, it).getOrNull() }
        // Example: the body has id 12, but package 12 belongs to another opportunity, so existing
        // is null and the request ends with 404 before anything is written.
        if (existingId != null && existing == null) {
            return ResponseEntity.notFound().build()
        }
        // Child ids must already belong to this package too, so another package's children are
        // never merged into it; a new package has none.
        if (!existing?.assistanceListings.orEmpty().map { it.id }.containsAll(propOppPackageUpsertDto.assistanceListings.mapNotNull { it.id }) ||
            !existing?.forms.orEmpty().map { it.id }.containsAll(propOppPackageUpsertDto.forms.mapNotNull { it.id }) ||
            propOppPackageUpsertDto.submissionOptions?.id.let { it != null && it != existing?.submissionOptions?.id }
        ) {
            // Example: the stored listings have ids 3 and 4. A body listing with id 4 or no id
            // passes, and one with id 7 fails. A submission options id must equal the stored one,
            // and a null id always passes.
            return ResponseEntity.notFound().build()
        }
        // Keeps at most one linked package per opportunity. When the body marks this one linked,
        // the currently linked package is unlinked first, unless it is this same package.
        if (propOppPackageUpsertDto.linked) {
            repository.findSingleByProposalIdAndLinkedTrue(proposalId, propOpportunityId)
                .ifPresent { propOppPackage ->
                    if (propOppPackageUpsertDto.id != propOppPackage.id) {
                        // Only the linked flag changes on the copy, and it is saved before the
                        // incoming package.
                        repository.save(propOppPackage.copy(linked = false))
                    }
                }
        }
        // The entity is built fresh from the body rather than merged into the stored one, so every
        // field takes the body's value; the opportunity id comes from the path.
        val propOppPackage = PropOppPackage(
            id = propOppPackageUpsertDto.id,
            packageId = propOppPackageUpsertDto.packageId,
            competitionId = propOppPackageUpsertDto.competitionId,
            competitionTitle = propOppPackageUpsertDto.competitionTitle,
            openingDate = propOppPackageUpsertDto.openingDate,
            closingDate = propOppPackageUpsertDto.closingDate,
            provider = propOppPackageUpsertDto.provider,
            schemaUrl = propOppPackageUpsertDto.schemaUrl,
            instructionsUrl = propOppPackageUpsertDto.instructionsUrl,
            linked = propOppPackageUpsertDto.linked,
            propOpportunityId = propOpportunityId
        )
        // Child ids were checked above. Any propOppPackageId in the body is ignored, because
        // ownership is set by adding the children to this package.
        propOppPackage.addAllAssistanceListings(mapAssistanceListings(propOppPackageUpsertDto.assistanceListings))
        // Children keep the ids from the body, which the check above limited to ones already owned
        // by this package; children without ids are new.
        propOppPackage.addAllForms(mapForms(propOppPackageUpsertDto.forms))
        // A body with no submission options leaves the package with none.
        propOppPackage.submissionOptions = mapSubmissionOptions(propOppPackageUpsertDto.submissionOptions)

        // The instance returned by save, not the one built above, is what the response is made
        // from.
        val savedPropOppPackage = repository.save(propOppPackage)

        return ResponseEntity.ok(assembler.toModel(Pair(proposalId, savedPropOppPackage)))
    }

    /**
     * Maps listings one to one in body order, keeping each id; the result is mutable to match what
     * addAllAssistanceListings takes.
     */
    private fun mapAssistanceListings(assistanceListings: List<PropOppPkgAssistanceListingUpsertDto>): MutableList<PropOppPkgAssistanceListing> {
        return assistanceListings.map {
            PropOppPkgAssistanceListing(
                id = it.id,
                alNumber = it.alNumber,
                title = it.title
            )
        }.toMutableList()
    }

    /**
     * Maps forms one to one in body order, carrying name, version and mandatory flag along with
     * the id.
     */
    private fun mapForms(forms: List<PropOppPkgFormUpsertDto>): MutableList<PropOppPkgForm> {
        return forms.map {
            PropOppPkgForm(
                id = it.id,
                name = it.name,
                formVersion = it.formVersion,
                mandatory = it.mandatory
            )
        }.toMutableList()
    }

    /**
     * Returns null for an absent block, which clears the package's submission options.
     */
    private fun mapSubmissionOptions(submissionOptions: PropOppPkgSubmissionOptionsUpsertDto?):  PropOppPkgSubmissionOptions? {
        if (submissionOptions == null) {
            return null
        }

        // An unknown type id resolves to null instead of failing. For example, submissionTypeId 99
        // with no such row leaves submissionType null, and the upsert still succeeds.
        val submissionType = submissionOptions.submissionTypeId?.let { submissionTypeRepository.findById(it).getOrNull() }
        val revisionType = submissionOptions.revisionTypeId?.let { revisionTypeRepository.findById(it).getOrNull() }

        return PropOppPkgSubmissionOptions(
            id = submissionOptions.id,
            submissionType = submissionType,
            revisionType = revisionType

        )
    }

    /**
     * Deletes only within the path scope: 204 after deletion, otherwise 404, so repeating the same
     * delete gets 404.
     */
    @DeleteMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{id}")
    fun deletePropOppPackage(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable id: Long
    ): ResponseEntity<Void> {
        return repository.findByProposalIdAndPropOpportunityIdAndId(proposalId, propOpportunityId, id)
            .map {
                repository.delete(it)
                ResponseEntity<Void>(HttpStatus.NO_CONTENT)
            }
            .orElse(ResponseEntity.notFound().build())
    }

    /**
     * Upsert request body, where a null id means create. Omitted listings or forms default to
     * empty lists, so the ownership checks and mapping see no children.
     */
    data class PropOppPackageUpsertDto(
        val id: Long?,
        val packageId: String,
        val competitionId: String?,
        val competitionTitle: String?,
        val openingDate: LocalDate?,
        val closingDate: LocalDate?,
        val provider: String,
        val schemaUrl: URL,
        val instructionsUrl: URL?,
        val linked: Boolean,
        val assistanceListings: List<PropOppPkgAssistanceListingUpsertDto> = listOf(),
        val forms: List<PropOppPkgFormUpsertDto> = listOf(),
        val submissionOptions: PropOppPkgSubmissionOptionsUpsertDto?,
    )

    /**
     * A null id adds a new listing; a non-null id must already belong to the package being
     * updated.
     */
    data class PropOppPkgAssistanceListingUpsertDto(
        val id: Long?,
        val alNumber: String,
        val title: String?,
        val propOppPackageId: Long?
    )

    /**
     * A null id adds a new form; a non-null id must already belong to the package being updated.
     */
    data class PropOppPkgFormUpsertDto(
        val id: Long?,
        val name: String,
        val formVersion: String,
        val mandatory: Boolean,
        val propOppPackageId: Long?
    )

    /**
     * The type ids are resolved in mapSubmissionOptions; the id must match the package's stored
     * options when present.
     */
    data class PropOppPkgSubmissionOptionsUpsertDto(
        val id: Long?,
        val revisionTypeId: Long?,
        val submissionTypeId: Long?,
        val propOppPackageId: Long?
    )
}
