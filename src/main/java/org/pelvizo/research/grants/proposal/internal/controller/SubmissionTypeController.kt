/*
 * Exposes submission types read-only under /api/v1/submission-types: a list filtered by the active
 * flag and a lookup by id, both turned into HAL models by the injected assembler. findByActive
 * matches the flag exactly, so active=false lists only the inactive rows, not all of them. The
 * list's self link repeats the active value the caller used, so following it gives the same
 * filtered list.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.entity.SubmissionType
import org.pelvizo.research.grants.proposal.internal.model.SubmissionTypeModel
import org.pelvizo.research.grants.proposal.internal.repository.SubmissionTypeRepository
import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.server.RepresentationModelAssembler
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/v1/submission-types")
class SubmissionTypeController(
    private val repository: SubmissionTypeRepository,
    private val assembler: RepresentationModelAssembler<SubmissionType, SubmissionTypeModel>
) {

    /**
     * Lists the selectable types unless the caller asks for active=false.
     */
    @GetMapping
    fun getSubmissionTypes(@RequestParam(defaultValue = "true") active: Boolean): CollectionModel<SubmissionTypeModel> =
        assembler.toCollectionModel(repository.findByActive(active))
            .add(linkTo(methodOn(SubmissionTypeController::class.java).getSubmissionTypes(active)).withSelfRel())

    /**
     * A known id gives 200 with the model and its self link; an unknown id gives 404 with an empty
     * body.
     */
    @GetMapping("/{id}")
    fun getSubmissionTypeById(@PathVariable id: Long): ResponseEntity<SubmissionTypeModel> =
        repository.findById(id)
            .map { ResponseEntity.ok(assembler.toModel(it)) }
            .orElse(ResponseEntity.notFound().build())
}
