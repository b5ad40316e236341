/*
 * Registers the form search client as a bean, built from the application's RestClient.Builder and
 * the base URI in pelvizo.formsearch.uri; the context fails to start if that property is unset.
 */
package org.pelvizo.research.grants.ggintegration.internal.config

import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.internal.client.FormSearchRestClientImpl
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.client.RestClient

@Configuration
class FormSearchConfiguration {

    @Bean
    fun formSearchRestClient(
        restClientBuilder: RestClient.Builder,
        @Value("\${pelvizo.formsearch.uri}") formSearchServiceUri: String
    ): FormSearchRestClient = FormSearchRestClientImpl(restClientBuilder, formSearchServiceUri)
}
