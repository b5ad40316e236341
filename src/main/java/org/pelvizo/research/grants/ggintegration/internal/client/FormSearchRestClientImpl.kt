/*
 * Talks HTTP to the form search service. Every lookup goes through one generic get, which builds a
 * RestClient from the shared builder, appends the path to the configured base URI, fills in the
 * URI variables in order and turns a 404 into null. The health probe and serviceInfo describe the
 * service for listings, and serviceInfo reports isConnected as its connection state.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.GgForm
import org.pelvizo.research.grants.ggintegration.GgFormFamily
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.RestClient
import org.springframework.web.util.UriComponentsBuilder

class FormSearchRestClientImpl(val restClientBuilder: RestClient.Builder, val formSearchServiceUri: String) :
    FormSearchRestClient {

    override fun form(id: Int): GgForm? = get("/api/v1/forms/{id}", id)

    override fun form(name: String, version: String): GgForm? =
        get("/api/v1/forms?name={name}&version={version}", name, version)

    /**
     * A 404 on the families path gives an empty list rather than null, so callers never see a null
     * list.
     */
    override fun families(formId: Int): List<GgFormFamily> =
        get("/api/v1/forms/{id}/families", formId) ?: emptyList()

    /**
     * A 404 answer means the service does not know what was asked for and gives null.
     */
    private inline fun <reified T> get(path: String, vararg uriVariables: Any): T? =
        try {
            // Because T is reified, the anonymous ParameterizedTypeReference keeps the full
            // generic type, so a families body is read as List<GgFormFamily> rather than as raw
            // maps.
            restClientBuilder.build()
                .get()
                .uri(serviceUri() + path, *uriVariables)
                .retrieve()
                .body(object : ParameterizedTypeReference<T>() {})
        } catch (e: HttpClientErrorException.NotFound) {
            // Only NotFound is caught; other 4xx answers, 5xx answers and connection failures
            // still throw to the caller.
            null
        }

    override fun serviceUri(): String = formSearchServiceUri

    override fun isConnectedThrowing(): Boolean {
        val healthUrl = UriComponentsBuilder.fromUriString(serviceUri())
            .path("/api/v1/health")
            .build().toUriString()

        // retrieve throws on 4xx and 5xx answers, so this returns false only for other non-2xx
        // statuses, and error answers surface as exceptions.
        return restClientBuilder.build()
            .get()
            .uri(healthUrl)
            .retrieve()
            .toBodilessEntity()
            .statusCode
            .is2xxSuccessful
    }

    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "Form Search",
            isConnected,
            "This is the Grants.gov form search service.",
            serviceUri(),
            ServiceCategory.PELVIZO
        )
    }

    override fun serviceId(): String {
        return "FORMSEARCH"
    }
}
