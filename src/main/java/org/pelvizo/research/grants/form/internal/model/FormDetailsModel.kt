package org.pelvizo.research.grants.form.internal.model

import java.net.URL
import java.time.LocalDate
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

/**
 * Sets the HAL keys: "formDetail" for a single item and "formDetails" when embedded as a
 * collection.
 */
@Relation(
    itemRelation = "formDetail",
    collectionRelation = "formDetails"
)
/**
 * Extends RepresentationModel so links can be attached and rendered as _links. Dates and URLs may
 * be null, and fillable, active and families have defaults.
 */
data class FormDetailsModel(
    val id: String, // ID
    val name: String, // NAME
    val agency: String, // AGENCY
    val description: String, // DESCRIPTION
    val version: String, // VERSION
    val assistUpdateDate: LocalDate?, // ASSIST - UPDATE DATE
    val expirationDate: LocalDate?, // EXPIRATION DATE
    val ombNumber: String, // OMBNUMBER
    val fillable: Boolean = false, // FILLABLE
    val retiredDate: LocalDate?, // RETIRED
    val contourFormId: String, // CONTOURFORMID
    val pdfUrl: URL?, // URL
    val readOnlyPdfUrl: URL?, // READONLYURL
    val schemaUrl: URL?, // SCHEMAURL
    val dataAnalysisUrl: URL?, // DATAANALYSISURL
    val instructionsUrl: URL?, // INSTRUCTIONURL
    val active: Boolean = false, // ACTIVATE, DEACTIVATE
    val lastUpdateDate: LocalDate? = null, // UPDATE DATE
    val families: List<FamilyModel> = emptyList(),
    // HATEOAS
    //      - _links (This is a {@link RepresentationModel} descendant)
) : RepresentationModel<FormDetailsModel>()
