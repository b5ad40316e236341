package org.pelvizo.research.grants.ggintegration

/**
 * A form as the form search service holds it. Dates (ISO, yyyy-MM-dd) and URLs come as text.
 */
data class GgForm(
    val id: Int,
    val name: String,
    val agency: String,
    val description: String,
    val version: String,
    val assistUpdateDate: String?,
    val expirationDate: String?,
    val ombNumber: String,
    val fillable: Boolean,
    val retiredDate: String?,
    val contourFormId: String,
    val pdfUrl: String?,
    val readOnlyPdfUrl: String?,
    val schemaUrl: String?,
    val dataAnalysisUrl: String?,
    val instructionsUrl: String?,
    val active: Boolean,
    val lastUpdateDate: String?
)
