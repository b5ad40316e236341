/*
 * Serves the client configuration at /api/v1/config. On each GET it loads the PKCS12 truststore
 * again, asks EnvService for the environment, and looks up that environment's certificate aliases
 * through PropertyService. It returns the two certificates in a HAL model with a self link.
 * Nothing is kept between calls, so a changed truststore or alias property shows on the next
 * request.
 */
package org.pelvizo.research.grants.config.internal.controller

import java.security.KeyStore
import org.pelvizo.research.grants.config.Certificate
import org.pelvizo.research.grants.config.Config
import org.pelvizo.research.grants.sys.environment.EnvService
import org.pelvizo.research.grants.sys.property.PropertyService
import org.springframework.core.io.DefaultResourceLoader
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/v1/config")
class ConfigController(
    private val propertyService: PropertyService,
    private val envService: EnvService,
    private val truststoreLocation: String,
    private val truststorePassword: String
) {

    /**
     * The Grants.gov and NIH certificates of the truststore, by the aliases set for the current
     * environment (pelvizo.<env>.gg.certificate.alias, pelvizo.<env>.nih.certificate.alias).
     */
    @GetMapping(produces = ["application/hal+json"])
    fun config(): Config {
        // The truststore is opened on every request, so a missing resource or a wrong password
        // makes that request fail with an exception.
        val truststore = KeyStore.getInstance("PKCS12")
        // use closes the stream even when load throws.
        DefaultResourceLoader().getResource(truststoreLocation).inputStream.use {
            truststore.load(it, truststorePassword.toCharArray())
        }
        val env = envService.environment()

        // An alias that is unset, or not in the truststore, gives null.
        fun certificate(name: String) =
            propertyService.getProperty("pelvizo.$env.$name.certificate.alias")
                ?.let { truststore.getCertificate(it) }
                ?.let { Certificate(it.encoded, truststorePassword) }

        return Config(certificate("gg"), certificate("nih"))
            .add(linkTo(ConfigController::class.java).withSelfRel())
    }
}
