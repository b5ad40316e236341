/*
 * Answers a setting by name from the Spring Environment, or null when no source defines it.
 */
package org.pelvizo.research.grants.sys.property

import org.springframework.core.env.Environment
import org.springframework.stereotype.Service

/**
 * Reads the application's settings.
 */
@Service
class PropertyService(private val environment: Environment) {

    fun getProperty(name: String): String? = environment.getProperty(name)
}
