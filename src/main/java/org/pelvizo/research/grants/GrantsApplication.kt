/*
 * Starts the Spring Boot application from main, with caching switched on so cache annotations on
 * its beans take effect.
 */
package org.pelvizo.research.grants

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication
import org.springframework.cache.annotation.EnableCaching

@SpringBootApplication
@EnableCaching
class GrantsApplication

fun main(args: Array<String>) {
    runApplication<GrantsApplication>(*args)
}
