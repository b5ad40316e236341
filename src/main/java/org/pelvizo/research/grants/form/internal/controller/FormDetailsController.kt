/*
 * Serves form details as HAL JSON, looked up either by numeric ID or by name and version. Both
 * endpoints pass the lookup to FormDetailsService and turn a null result into 404, or a model into
 * 200 with that model as the body.
 */
package org.pelvizo.research.grants.form.internal.controller

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.form.internal.model.FormDetailsModel
import org.pelvizo.research.grants.form.internal.service.FormDetailsService
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    value = ["/api/v1/forms/details"]
)
class FormDetailsController(
    private val formDetailsService: FormDetailsService
) : Logging {

    /**
     * GET /forms/details/123 - Get form details with ID 123
     *
     */
    @GetMapping(
        value = ["/{id:\\d+}"],
        produces = ["application/hal+json"]
    )
    /**
     * The \\d+ pattern lets only all-digit ids reach this method; a number too large for Int still
     * matches but fails conversion before the service is called.
     */
    fun details(
        @PathVariable(
            "id",
            required = true
        ) id: Int
    ): ResponseEntity<FormDetailsModel> {
        return formDetailsService
            .getFormDetails(id)?.let {
                ResponseEntity.ok(it)
            } ?: ResponseEntity.notFound().build()
    }


    @GetMapping(
        value = ["/"],
        produces = ["application/hal+json"]
    )
    fun detailsByNameAndVersion(
        @RequestParam(
            "name",
        ) name: String,
        @RequestParam(
            "version"
        ) version: String
    ): ResponseEntity<FormDetailsModel> {
        // Blank values such as "  " give 404 without calling the service, while a missing
        // parameter is rejected earlier because @RequestParam is required by default.
        return if (name.isBlank() || version.isBlank()) {
            ResponseEntity.notFound().build()
        } else {
            formDetailsService
                .getFormDetails(name, version)?.let {
                    ResponseEntity.ok(it)
                } ?: ResponseEntity.notFound().build()
        }
    }
}
