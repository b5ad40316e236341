/*
 * Builds the form-details objects as Spring beans: an assembler that turns a form and its families
 * into a FormDetailsModel, a service that uses the search client and that assembler, and the
 * controller over the service. Spring fills each method's parameters from the other beans, so the
 * chain runs from the client and conversion service, to the assembler, to the service, to the
 * controller.
 */
package org.pelvizo.research.grants.form.internal.config

import org.pelvizo.research.grants.form.internal.assembler.GgFormFamiliesAssembler
import org.pelvizo.research.grants.form.internal.controller.FormDetailsController
import org.pelvizo.research.grants.form.internal.model.FormDetailsModel
import org.pelvizo.research.grants.form.internal.service.FormDetailsService
import org.pelvizo.research.grants.form.internal.service.FormDetailsServiceImpl
import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.GgForm
import org.pelvizo.research.grants.ggintegration.GgFormFamily
import org.pelvizo.research.grants.sys.conversion.SafeConversionService
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.hateoas.server.RepresentationModelAssembler

@Configuration
class FormDetailsConfiguration {
    /**
     * Returned as the generic RepresentationModelAssembler type, which is the exact type
     * formDetailsService asks for, so Spring matches the two by that full generic signature.
     */
    @Bean
    fun ggFormFamiliesAssembler(
        formSearchRestClient: FormSearchRestClient,
        safeConversionService: SafeConversionService
    ): RepresentationModelAssembler<Pair<GgForm, List<GgFormFamily>>, FormDetailsModel> {
        return GgFormFamiliesAssembler(
            formSearchRestClient = formSearchRestClient,
            safeConversionService = safeConversionService
        )
    }

    @Bean
    fun formDetailsService(
        formSearchRestClient: FormSearchRestClient,
        ggFormFamiliesAssembler: RepresentationModelAssembler<Pair<GgForm, List<GgFormFamily>>, FormDetailsModel>,
    ): FormDetailsService {
        return FormDetailsServiceImpl(
            formSearchRestClient = formSearchRestClient,
            ggFormFamiliesAssembler = ggFormFamiliesAssembler
        )
    }

    @Bean
    fun formDetailsController(
        formDetailsService: FormDetailsService
    ): FormDetailsController {
        return FormDetailsController(
            formDetailsService = formDetailsService
        )
    }
}
