/*
 * Groups outside services; PELVIZO is the only category.
 */
package org.pelvizo.research.grants.sys.service

enum class ServiceCategory {
    PELVIZO
}
