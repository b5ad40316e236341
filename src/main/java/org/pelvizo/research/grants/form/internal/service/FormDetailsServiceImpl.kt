/*
 * Looks a form up in the form search service, by id or by name and version, and turns a found form
 * into FormDetailsModel through the assembler. The assembler gets the form paired with its family
 * list. Both overloads share one private path and differ only in the lookup call, so an unknown
 * form gives null either way.
 */
package org.pelvizo.research.grants.form.internal.service

import org.pelvizo.research.grants.form.internal.model.FormDetailsModel
import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.GgForm
import org.pelvizo.research.grants.ggintegration.GgFormFamily
import org.springframework.hateoas.server.RepresentationModelAssembler

class FormDetailsServiceImpl(
    private val formSearchRestClient: FormSearchRestClient,
    private val ggFormFamiliesAssembler: RepresentationModelAssembler<Pair<GgForm, List<GgFormFamily>>, FormDetailsModel>
) : FormDetailsService {

    override fun getFormDetails(id: Int): FormDetailsModel? = details(formSearchRestClient.form(id))

    override fun getFormDetails(name: String, version: String): FormDetailsModel? =
        details(formSearchRestClient.form(name, version))

    // The form's families are looked up only once the form is found.
    private fun details(form: GgForm?): FormDetailsModel? =
        form?.let { ggFormFamiliesAssembler.toModel(Pair(it, formSearchRestClient.families(it.id))) }
}
