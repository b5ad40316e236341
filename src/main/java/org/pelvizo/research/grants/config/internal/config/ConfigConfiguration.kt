/*
 * Reads the truststore location and password from properties and exposes each as a String bean,
 * then builds the ConfigController bean from them and the property and environment services.
 */
package org.pelvizo.research.grants.config.internal.config

import org.pelvizo.research.grants.config.internal.controller.ConfigController
import org.pelvizo.research.grants.sys.environment.EnvService
import org.pelvizo.research.grants.sys.property.PropertyService
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class ConfigConfiguration {

    /**
     * Startup fails if pelvizo.truststore.location is unset, as no default is given.
     */
    @Bean
    fun truststoreLocation(@Value("\${pelvizo.truststore.location}") truststoreLocation: String) = truststoreLocation

    /**
     * Like the location, the password has no default, so an unset property stops startup.
     */
    @Bean
    fun truststorePassword(@Value("\${pelvizo.truststore.password}") truststorePassword: String) = truststorePassword

    /**
     * Two String beans exist, so the String parameters are matched to beans by name.
     */
    @Bean
    fun configController(
        propertyService: PropertyService,
        envService: EnvService,
        truststoreLocation: String,
        truststorePassword: String
    ) = ConfigController(propertyService, envService, truststoreLocation, truststorePassword)
}
