/*
 * Serves proposals under /api/v1/proposals: list all, fetch by id, upsert and delete. Each handler
 * reads or writes through the repository and turns entities into HATEOAS models with the injected
 * assembler, answering 404 where a lookup comes back empty.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.entity.Proposal
import org.pelvizo.research.grants.proposal.internal.model.ProposalModel
import org.pelvizo.research.grants.proposal.internal.repository.ProposalRepository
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
class ProposalController(
    private val repository: ProposalRepository,
    private val assembler: RepresentationModelAssembler<Proposal, ProposalModel>,
) {
    /**
     * Returns every stored proposal with no paging, plus a self link that methodOn builds from
     * this method.
     */
    @GetMapping
    fun getAllProposals(): CollectionModel<ProposalModel> {
        val proposals = repository.findAll()
        return assembler.toCollectionModel(proposals)
            .add(
                WebMvcLinkBuilder.linkTo(
                    WebMvcLinkBuilder.methodOn(ProposalController::class.java).getAllProposals()
                ).withSelfRel()
            )
    }

    @GetMapping("/{id}")
    fun getProposalById(@PathVariable id: Long): ResponseEntity<ProposalModel> {
        val proposalOptional = repository.findById(id)
        return if (proposalOptional.isPresent) {
            ResponseEntity.ok(assembler.toModel(proposalOptional.get()))
        } else {
            ResponseEntity.notFound().build()
        }
    }

    @PostMapping
    fun createOrUpdateProposal(@RequestBody proposal: ProposalUpsertDto): ResponseEntity<ProposalModel> {
        // Arguments go to the Proposal constructor by position, so their order must match its
        // parameters. Swapping two String fields such as proposalNumber and title would still
        // compile. Unlike the opportunity upsert, a given id is not checked for existence first;
        // the response is whatever save returns.
        val updatedOrNewProposal = Proposal(
            proposal.id,
            proposal.principalInvestigator,
            proposal.proposalNumber,
            proposal.sponsorName,
            proposal.title,
        )
        val savedProposal = repository.save(updatedOrNewProposal)
        return ResponseEntity.ok(assembler.toModel(savedProposal))
    }

    /**
     * Returns 204 after deleting, or 404 when the id is unknown.
     */
    @DeleteMapping("/{id}")
    fun deleteProposal(@PathVariable id: Long): ResponseEntity<Void> {
        val proposalOptional = repository.findById(id)
        return if (proposalOptional.isPresent) {
            repository.delete(proposalOptional.get())
            ResponseEntity(HttpStatus.NO_CONTENT)
        } else {
            ResponseEntity.notFound().build()
        }
    }

    /**
     * Request body for the upsert: id is null to create, and principalInvestigator and sponsorName
     * may be omitted.
     */
    data class ProposalUpsertDto(
        val id: Long?,
        val principalInvestigator: String?,
        val proposalNumber: String,
        val sponsorName: String?,
        val title: String,
    )
}
