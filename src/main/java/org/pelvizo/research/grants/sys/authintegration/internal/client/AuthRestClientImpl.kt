/*
 * Calls the auth service over HTTP. current sends the token as a bearer header to the
 * users/current endpoint and maps the response body to AuthUser. isConnectedThrowing probes a
 * health path under the same base URI. Each call builds a fresh RestClient from the shared
 * builder.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.client

import org.pelvizo.research.grants.sys.Open
import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.authintegration.AuthUser
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.cache.annotation.Cacheable
import org.springframework.web.client.RestClient
import org.springframework.web.util.UriComponentsBuilder

@Open
open class AuthRestClientImpl(val restClientBuilder: RestClient.Builder, val authServiceUri: String) : AuthRestClient {

    /**
     * Non-null results are cached in authUserCache under the token, so repeated requests with the
     * same token skip the HTTP call; a null body is not cached, so the next call asks the service
     * again.
     */
    @Cacheable(value = ["authUserCache"], unless = "#result == null")
    override fun current(token: String): AuthUser? {
        val currentUrl = UriComponentsBuilder.fromUriString(serviceUri())
            .path("/api/v1/users/current")
            .build()
            .toUriString()
        val spec = restClientBuilder
            .build()
            .get()
            .uri(currentUrl)

        // retrieve() turns 4xx and 5xx replies into exceptions by default, so a rejected token
        // surfaces here as an exception and not as a null result.
        return spec
            .header("Authorization", "Bearer $token")
            .retrieve()
            .body(AuthUser::class.java)
    }

    override fun serviceUri(): String = authServiceUri

    override fun isConnectedThrowing(): Boolean {
        val healthUrl = UriComponentsBuilder.fromUriString(serviceUri())
            .path("/cor/main/api/v1/health/integrity")
            .build().toUriString()

        val statusCode = restClientBuilder.build()
            .get()
            .uri(healthUrl)
            .retrieve()
            .toBodilessEntity()
            .statusCode

        // Only a 2xx status counts as connected; error statuses throw from retrieve() before this
        // line is reached.
        return statusCode.is2xxSuccessful
    }

    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "Core Auth",
            isConnected,
            "This is the Pelvizo Core Auth Service.",
            serviceUri(),
            ServiceCategory.PELVIZO
        )
    }

    override fun serviceId(): String {
        return "COREAUTH"
    }
}
