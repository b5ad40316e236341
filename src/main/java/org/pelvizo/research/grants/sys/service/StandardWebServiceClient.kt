package org.pelvizo.research.grants.sys.service

/**
 * A client of an outside web service that can say where the service is and whether it answers.
 */
interface StandardWebServiceClient {

    fun serviceUri(): String

    /**
     * True when the service answers its health check; a failure to reach it throws.
     */
    fun isConnectedThrowing(): Boolean

    fun serviceInfo(): ServiceInfo

    fun serviceId(): String

    /**
     * Like isConnectedThrowing, with any exception read as not connected.
     */
    val isConnected: Boolean
        get() = try {
            isConnectedThrowing()
        } catch (e: Exception) {
            // Only Exception is read as not connected; an Error still propagates.
            false
        }
}
