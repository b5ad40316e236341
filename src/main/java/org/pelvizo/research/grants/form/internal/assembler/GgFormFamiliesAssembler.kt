/*
 * Builds the HAL details of one form from a pair that FormDetailsServiceImpl supplies: the form
 * search service's form and its family list. Text dates and URLs go through SafeConversionService
 * by way of the two private helpers. The family list maps one to one, in order, onto FamilyModel.
 * The result gets a self link to FormDetailsController.details for the form id.
 */
package org.pelvizo.research.grants.form.internal.assembler

import java.net.URL
import java.time.LocalDate
import org.pelvizo.research.grants.form.internal.controller.FormDetailsController
import org.pelvizo.research.grants.form.internal.model.FamilyModel
import org.pelvizo.research.grants.form.internal.model.FormDetailsModel
import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.GgForm
import org.pelvizo.research.grants.ggintegration.GgFormFamily
import org.pelvizo.research.grants.sys.conversion.SafeConversionService
import org.springframework.hateoas.server.RepresentationModelAssembler
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn

/**
 * Converts a form of the form search service, with its families, to FormDetailsModel. Dates and
 * URLs that do not convert become null.
 */
class GgFormFamiliesAssembler(
    private val formSearchRestClient: FormSearchRestClient,
    private val safeConversionService: SafeConversionService
) : RepresentationModelAssembler<Pair<GgForm, List<GgFormFamily>>, FormDetailsModel> {

    /**
     * An empty family list gives a model with an empty families list.
     */
    override fun toModel(entity: Pair<GgForm, List<GgFormFamily>>): FormDetailsModel {
        val form = entity.first
        // The model's id is the form id as a string, so form 42 becomes "42", while the self link
        // passes the int itself to details.
        return FormDetailsModel(
            id = form.id.toString(),
            name = form.name,
            agency = form.agency,
            description = form.description,
            version = form.version,
            assistUpdateDate = date(form.assistUpdateDate),
            expirationDate = date(form.expirationDate),
            ombNumber = form.ombNumber,
            fillable = form.fillable,
            retiredDate = date(form.retiredDate),
            contourFormId = form.contourFormId,
            pdfUrl = url(form.pdfUrl),
            readOnlyPdfUrl = url(form.readOnlyPdfUrl),
            schemaUrl = url(form.schemaUrl),
            dataAnalysisUrl = url(form.dataAnalysisUrl),
            instructionsUrl = url(form.instructionsUrl),
            active = form.active,
            lastUpdateDate = date(form.lastUpdateDate),
            families = entity.second.map { FamilyModel(id = it.id, name = it.name, shortName = it.shortName) }
        ).add(linkTo(methodOn(FormDetailsController::class.java).details(form.id)).withSelfRel())
    }

    /**
     * Both helpers pass the nullable text as it is, so all null and parse handling lives in
     * SafeConversionService, keyed by the target class.
     */
    private fun date(text: String?) = safeConversionService.convert(text, LocalDate::class.java)

    private fun url(text: String?) = safeConversionService.convert(text, URL::class.java)
}
