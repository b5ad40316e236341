package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

/**
 * Reads forms and their families from the form search service over HTTP.
 */
interface FormSearchRestClient : StandardWebServiceClient {

    /**
     * Returns null when the service does not know the form.
     */
    fun form(id: Int): GgForm?

    fun form(name: String, version: String): GgForm?

    fun families(formId: Int): List<GgFormFamily>
}
