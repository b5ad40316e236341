/*
 * Serves the opportunities of one proposal under /api/v1/proposals/{proposalId}/opportunities:
 * list, fetch, upsert and delete. Every lookup goes through the repository by proposal id, or by
 * proposal id and opportunity id together, so a record is only reachable under the proposal that
 * owns it. Results pass through the injected assembler into HATEOAS models. An upsert that marks
 * an opportunity as linked first saves the proposal's currently linked one with linked set to
 * false, and only then saves the incoming record.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity
import org.pelvizo.research.grants.proposal.internal.model.PropOpportunityModel
import org.pelvizo.research.grants.proposal.internal.repository.PropOpportunityRepository
import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.server.RepresentationModelAssembler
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

@RestController
@RequestMapping("/api/v1/proposals")
class PropOpportunityController(
    private val repository: PropOpportunityRepository,
    private val assembler: RepresentationModelAssembler<PropOpportunity, PropOpportunityModel>,
) {
    /**
     * The self link is built with methodOn pointing back at this same method with the same
     * proposalId. A proposal with no opportunities still gets an empty collection carrying that
     * link, not a 404.
     */
    @GetMapping("/{proposalId}/opportunities")
    fun getAllOpportunitiesForProposal(@PathVariable proposalId: Long): CollectionModel<PropOpportunityModel> {
        val opportunities = repository.findByProposalId(proposalId)

        return assembler.toCollectionModel(opportunities)
            .add(
                WebMvcLinkBuilder.linkTo(
                    WebMvcLinkBuilder.methodOn(PropOpportunityController::class.java)
                        .getAllOpportunitiesForProposal(proposalId)
                ).withSelfRel()
            )
    }

    @GetMapping("/{proposalId}/opportunities/{id}")
    fun getPropOpportunityById(
        @PathVariable proposalId: Long,
        @PathVariable id: Long
    ): ResponseEntity<PropOpportunityModel> {
        // Matching on both ids means an opportunity that exists under a different proposal is
        // reported as not found.
        val propOpportunityOptional = repository.findByProposalIdAndId(proposalId, id)
        return if (propOpportunityOptional.isPresent) {
            ResponseEntity.ok(assembler.toModel(propOpportunityOptional.get()))
        } else {
            ResponseEntity.notFound().build()
        }
    }

    @PostMapping("/{proposalId}/opportunities")
    fun createOrUpdatePropOpportunity(
        @PathVariable proposalId: Long,
        @RequestBody propOpportunity: PropOpportunityUpsertDto
    ): ResponseEntity<PropOpportunityModel> {
        val existingId = propOpportunity.id
        // A null id means create. A given id must already belong to this proposal, or the request
        // ends with 404 before any write, including the unlinking below.
        if (existingId != null && !repository.findByProposalIdAndId(proposalId, existingId).isPresent) {
            return ResponseEntity.notFound().build()
        }

        if (propOpportunity.linked){
            val linkedOpportunityOptional = repository.findSingleByProposalIdAndLinkedTrue(proposalId)
            if (linkedOpportunityOptional.isPresent) {
                val linkedOpportunity = linkedOpportunityOptional.get()
                // Example: a new opportunity (id null) against a linked one with id 7 differs, so
                // 7 is saved unlinked first. Resending 7 itself with linked true matches, and no
                // extra save happens.
                if (propOpportunity.id != linkedOpportunity.id) {
                    // this new one will be linked, so unlink the old one
                    val updatedLinkedOpportunity = linkedOpportunity.copy(linked = false)
                    repository.save(updatedLinkedOpportunity)
                }
            }
        }

        // The proposal id comes from the path, never the body, and every field is rebuilt from the
        // DTO, so an update replaces all stored values rather than merging them.
        val updatedOrNewPropOpportunity = PropOpportunity(
            id = propOpportunity.id,
            opportunityNumber = propOpportunity.opportunityNumber,
            opportunityTitle = propOpportunity.opportunityTitle,
            linked = propOpportunity.linked,
            proposalId = proposalId,
            ggOpportunityId = propOpportunity.ggOpportunityId,
        )
        val savedPropOpportunity = repository.save(updatedOrNewPropOpportunity)
        return ResponseEntity.ok(assembler.toModel(savedPropOpportunity))
    }

    /**
     * Returns 204 after deleting, or 404 when no opportunity with this id exists under this
     * proposal.
     */
    @DeleteMapping("/{proposalId}/opportunities/{id}")
    fun deletePropOpportunity(@PathVariable proposalId: Long, @PathVariable id: Long): ResponseEntity<Void> {
        val propOpportunityOptional = repository.findByProposalIdAndId(proposalId, id)
        return if (propOpportunityOptional.isPresent) {
            repository.delete(propOpportunityOptional.get())
            ResponseEntity(HttpStatus.NO_CONTENT)
        } else {
            ResponseEntity.notFound().build()
        }
    }

    /**
     * Request body for the upsert: id is null for a new record, and linked asks for this
     * opportunity to become the proposal's linked one.
     */
    data class PropOpportunityUpsertDto(
        val id: Long?,
        val opportunityNumber: String,
        val opportunityTitle: String,
        val linked: Boolean,
        val ggOpportunityId: Long
    )
}
