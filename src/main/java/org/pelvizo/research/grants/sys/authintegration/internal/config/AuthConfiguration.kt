/*
 * Wires the auth service client and passes that same bean to a servlet filter, which gets it
 * together with the excluded URL patterns. pelvizo.auth.uri is required at startup. excluded-urls
 * defaults to an empty string, which Spring binds as an empty set.
 */
package org.pelvizo.research.grants.sys.authintegration.internal.config

import org.pelvizo.research.grants.sys.authintegration.AuthRestClient
import org.pelvizo.research.grants.sys.authintegration.internal.client.AuthRestClientImpl
import org.pelvizo.research.grants.sys.authintegration.internal.filter.AuthFilter
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.web.servlet.FilterRegistrationBean
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.client.RestClient

@Configuration
class AuthConfiguration {

    /**
     * A bean, so the authUserCache proxy wraps the client.
     */
    @Bean
    fun authRestClient(
        restClientBuilder: RestClient.Builder,
        @Value("\${pelvizo.auth.uri}") authServiceUri: String
    ): AuthRestClient = AuthRestClientImpl(restClientBuilder, authServiceUri)

    /**
     * Checks every request; the excluded patterns are regular expressions, comma separated.
     */
    @Bean
    fun authFilter(
        @Value("\${pelvizo.auth.excluded-urls:}") excludedUrls: Set<String>,
        authRestClient: AuthRestClient
    ): FilterRegistrationBean<AuthFilter> =
        FilterRegistrationBean(AuthFilter(excludedUrls, authRestClient)).apply {
            // The registration matches every path, so the only exclusions are the patterns handed
            // to AuthFilter.
            addUrlPatterns("/*")
        }
}
