/*
 * Serves REST endpoints to list, read, create and delete form overrides under a proposal, an
 * opportunity and a package, and scopes every lookup by all three path ids. Reads pass
 * (proposalId, entity) pairs to the assembler to build response models. Create first confirms that
 * the package exists. It then removes any override with the same name and version, builds the
 * entity graph through mapFormOverride and mapFile, and saves it.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.assembler.PropOppPkgFormOverrideAssembler
import org.pelvizo.research.grants.proposal.internal.entity.File
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOvrdAttachment
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgFormOverrideModel
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPkgFormOverrideRepository
import org.springframework.core.io.ClassPathResource
import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn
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
 * The two repositories and the assembler are injected through the constructor, and no other state
 * is held between requests.
 */
@RestController
@RequestMapping("/api/v1/proposals")
class PropOppPkgFormOverrideController(
    private val repository: PropOppPkgFormOverrideRepository,
    private val propOppPackageRepository: PropOppPackageRepository,
    private val assembler: PropOppPkgFormOverrideAssembler
) {

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides")
    fun getAllPropOppPkgFormOverrides(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long
    ): CollectionModel<PropOppPkgFormOverrideModel> {
        // Each entity is paired with the path's proposalId because the assembler takes a pair
        // rather than the bare entity.
        val formOverrides = repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageId(
            proposalId, propOpportunityId, packageId)
            .map { Pair(proposalId, it) }
        // An empty result still returns an empty collection with a self link rather than a 404.
        // The self link is rebuilt from the same three ids through a methodOn proxy.
        return assembler.toCollectionModel(formOverrides)
            .add(linkTo(methodOn(PropOppPkgFormOverrideController::class.java).getAllPropOppPkgFormOverrides(proposalId, propOpportunityId, packageId)).withSelfRel())
    }

    /**
     * The lookup matches all four ids, so an override id that belongs to another package returns
     * 404 rather than that override.
     */
    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{id}")
    fun getPropOppPkgFormOverrideById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable id: Long
    ): ResponseEntity<PropOppPkgFormOverrideModel> =
        repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndId(
            proposalId, propOpportunityId, packageId, id)
            .map { override -> ResponseEntity.ok(assembler.toModel(Pair(proposalId, override))) }
            .orElse(ResponseEntity.notFound().build())

    /**
     * This works as replace-by-name-and-version. For example, posting name "A" and version "1"
     * when an override with id 7 already has those values deletes id 7 and saves a new row.
     * orElseGet builds the 404 only when the package is absent.
     */
    @PostMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides")
    fun createPropOppPkgFormOverride(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @RequestBody propOppPkgFormOverrideInsertDto: PropOppPkgFormOverrideInsertDto
    ): ResponseEntity<PropOppPkgFormOverrideModel> =
        // 404 if the package doesn't exist
        propOppPackageRepository.findByProposalIdAndPropOpportunityIdAndId(
            proposalId, propOpportunityId, packageId)
            .map { pkg ->
                // delete the PropOppPkgFormOverride whose name, version, are already used.
                repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndNameAndVersion(
                    proposalId, propOpportunityId, packageId, propOppPkgFormOverrideInsertDto.name,
                    propOppPkgFormOverrideInsertDto.formVersion
                ).ifPresent { override ->
                    repository.delete(override)
                }
                // The instance returned by save, not the unsaved mapped one, is passed to the
                // assembler.
                val newItem = repository.save(mapFormOverride(pkg, propOppPkgFormOverrideInsertDto))
                // return 200 and the mapped model on success
                ResponseEntity.ok(assembler.toModel(Pair(proposalId, newItem)))
            }
            .orElseGet { ResponseEntity.notFound().build() }

    /**
     * Returns 204 after deleting a match on all four ids, or 404 if there is none.
     */
    @DeleteMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{id}")
    fun deletePropOppPkgFormOverride(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable id: Long
    ): ResponseEntity<Void> =
        repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndId(
            proposalId, propOpportunityId, packageId, id)
            .map { override ->
                repository.delete(override)
                // The explicit Void type argument lets this branch match the declared
                // ResponseEntity<Void> return type.
                ResponseEntity<Void>(HttpStatus.NO_CONTENT)
            }.orElse(ResponseEntity.notFound().build())

    /**
     * Only pdfFile and the attachments come from the request, and the XML file is always read from
     * the classpath. If the resource is missing, contentLength and contentAsByteArray throw, and
     * filename!! throws if it has no filename, either way failing the create.
     */
    fun mapFormOverride(propOppPkg: PropOppPackage, dto: PropOppPkgFormOverrideInsertDto): PropOppPkgFormOverride {
        // bundled sample XML stored as the override's second file
        val demoXml = ClassPathResource("org/pelvizo/research/grants/proposal/internal/controller/SF424_Mandatory_3_0-V3.0.xml")

        val newItem = PropOppPkgFormOverride(
            name = dto.name,
            formVersion = dto.formVersion,
            active = dto.active,
            pdfFile = mapFile(dto.pdfFile),
            xmlFile = File(
                name = demoXml.filename!!,
                size = demoXml.contentLength(),
                contentType = "application/xml",
                data = demoXml.contentAsByteArray),
            `package` = propOppPkg)
        // Each attachment is passed to newItem.add and also given newItem as formOverride, so both
        // sides of the link are set before saving. An empty list adds nothing.
        dto.formOvrdAttachments.forEach { formOvrdAttachment ->
            newItem.add(PropOppPkgFormOvrdAttachment(
                fileKey = formOvrdAttachment.fileKey,
                fileName = formOvrdAttachment.fileName,
                attachmentFile = mapFile(formOvrdAttachment.attachmentFile),
                formOverride = newItem))
        }
        return newItem
    }

    /**
     * The size is always taken from the byte count, so a 2048-byte data array gives size 2048.
     */
    fun mapFile(fileDto: FileInsertDto): File{
        return File(
            name = fileDto.name,
            contentType = fileDto.contentType,
            size = fileDto.data.size.toLong(),
            data = fileDto.data)
    }

    /**
     * If formOvrdAttachments is omitted, the Kotlin default makes it empty, and mapFormOverride
     * then adds no attachments.
     */
    data class PropOppPkgFormOverrideInsertDto(
        val name: String,
        val formVersion: String,
        val active: Boolean,
        val pdfFile: FileInsertDto,
        val formOvrdAttachments: List<PropOppPkgFormOvrdAttachmentInsertDto> = emptyList()
    )

    /**
     * ByteArray keeps reference equality in a generated data-class equals, so both equals and
     * hashCode are written out here.
     */
    data class FileInsertDto (
        val name: String,
        val contentType: String,
        val data: ByteArray
    ) {
        // compare the byte content rather than the array reference
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FileInsertDto) return false
            if (name != other.name) return false
            if (contentType != other.contentType) return false
            if (!data.contentEquals(other.data)) return false
            return true
        }

        /**
         * Uses contentHashCode so that two DTOs that are equal by content also give equal hashes.
         * Each field's hash is folded in with the multiplier 31, in the same order equals checks
         * them.
         */
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + contentType.hashCode()
            result = 31 * result + data.contentHashCode()
            return result
        }
    }

    /**
     * fileKey and fileName are copied to the attachment entity unchanged, while attachmentFile is
     * converted through mapFile.
     */
    data class PropOppPkgFormOvrdAttachmentInsertDto (
        val fileKey: String,
        val fileName: String,
        val attachmentFile: FileInsertDto
    )
}
