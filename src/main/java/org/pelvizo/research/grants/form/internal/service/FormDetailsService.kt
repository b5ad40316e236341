package org.pelvizo.research.grants.form.internal.service

import org.pelvizo.research.grants.form.internal.model.FormDetailsModel

/**
 * Form details from the form search service, together with the families listed for the form.
 */
interface FormDetailsService {

    /**
     * Returns null when the form search service does not know the form.
     */
    fun getFormDetails(id: Int): FormDetailsModel?

    fun getFormDetails(name: String, version: String): FormDetailsModel?
}
