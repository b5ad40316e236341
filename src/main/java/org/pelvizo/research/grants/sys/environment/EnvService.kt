package org.pelvizo.research.grants.sys.environment

import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service

/**
 * Names the environment the service runs in, e.g. tst.
 */
@Service
class EnvService(@Value("\${pelvizo.env}") private val env: String) {

    /**
     * Value of pelvizo.env; startup fails when that property is unset.
     */
    fun environment(): String = env
}
