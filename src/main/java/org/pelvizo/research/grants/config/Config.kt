/*
 * Carries two optional certificates as a Spring HATEOAS model that can hold links.
 */
package org.pelvizo.research.grants.config

import org.springframework.hateoas.RepresentationModel

data class Config(val ggCertificate: Certificate?, val nihCertificate: Certificate?) : RepresentationModel<Config>()
