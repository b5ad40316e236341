/*
 * Checks the config endpoint, which answers the certificates stored in the classpath truststore
 * under the aliases gg and nih, each Base64-encoded, together with the truststore password. The
 * first test goes through the full application. The second builds ConfigController by hand with a
 * MockEnvironment, so that the alias settings can be chosen.
 */
package org.pelvizo.research.grants.config

import java.security.KeyStore
import java.util.Base64
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.ApiTestSupport
import org.pelvizo.research.grants.config.internal.controller.ConfigController
import org.pelvizo.research.grants.sys.environment.EnvService
import org.pelvizo.research.grants.sys.property.PropertyService
import org.springframework.core.io.ClassPathResource
import org.springframework.mock.env.MockEnvironment
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.status

class ConfigControllerTest : ApiTestSupport() {

    /**
     * Loads the PKCS12 truststore with its password and answers the Base64 of the named
     * certificate's encoded form, which is the value the endpoint is expected to answer.
     */
    private fun encoded(alias: String) = KeyStore.getInstance("PKCS12").run {
        ClassPathResource("truststore.p12").inputStream.use { load(it, "changeit".toCharArray()) }
        Base64.getEncoder().encodeToString(getCertificate(alias).encoded)
    }

    @Test
    fun `config answers the truststore's gg and nih certificates`() {
        mockMvc.perform(get("/api/v1/config").authorized())
            .andExpect(status().isOk)
            .andExpect(jsonPath("$.ggCertificate.certificate").value(encoded("gg")))
            .andExpect(jsonPath("$.ggCertificate.password").value("changeit"))
            .andExpect(jsonPath("$.nihCertificate.certificate").value(encoded("nih")))
            .andExpect(jsonPath("$._links.self.href").value("http://localhost/api/v1/config"))
    }

    @Test
    fun `an unset alias, or one the truststore lacks, gives null`() {
        // The prd gg alias names an entry the truststore lacks, and no nih alias is set, so both
        // certificates are expected to be null.
        val properties = PropertyService(MockEnvironment().withProperty("pelvizo.prd.gg.certificate.alias", "missing"))
        val config = ConfigController(properties, EnvService("prd"), "classpath:truststore.p12", "changeit").config()

        assertThat(config.ggCertificate).isNull()
        assertThat(config.nihCertificate).isNull()
    }
}
