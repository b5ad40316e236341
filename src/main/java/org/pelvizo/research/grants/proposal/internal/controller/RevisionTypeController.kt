/*
 * Exposes revision types read-only under /api/v1/revision-types: a list filtered by the active
 * flag and a lookup by id, both turned into HAL models by the injected assembler. findByActive
 * matches the flag exactly, so active=false lists only the inactive rows, not all of them. The
 * list's self link repeats the active value the caller used, so following it gives the same
 * filtered list.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.entity.RevisionType
import org.pelvizo.research.grants.proposal.internal.model.RevisionTypeModel
import org.pelvizo.research.grants.proposal.internal.repository.RevisionTypeRepository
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
@RequestMapping("/api/v1/revision-types")
class RevisionTypeController(
    private val repository: RevisionTypeRepository,
    private val assembler: RepresentationModelAssembler<RevisionType, RevisionTypeModel>
) {

    /**
     * Lists the selectable types unless the caller asks for active=false.
     */
    @GetMapping
    fun getRevisionTypes(@RequestParam(defaultValue = "true") active: Boolean): CollectionModel<RevisionTypeModel> =
        assembler.toCollectionModel(repository.findByActive(active))
            .add(linkTo(methodOn(RevisionTypeController::class.java).getRevisionTypes(active)).withSelfRel())

    /**
     * A known id gives 200 with the model and its self link; an unknown id gives 404 with an empty
     * body.
     */
    @GetMapping("/{id}")
    fun getRevisionTypeById(@PathVariable id: Long): ResponseEntity<RevisionTypeModel> =
        repository.findById(id)
            .map { ResponseEntity.ok(assembler.toModel(it)) }
            .orElse(ResponseEntity.notFound().build())
}
