/*
 * Maps URL attributes to a text column and back by parsing through URI; null passes through both
 * ways, and text that does not parse throws.
 */
package org.pelvizo.research.grants.sys.conversion.internal.jpaconverter

import jakarta.persistence.AttributeConverter
import jakarta.persistence.Converter
import java.net.URI
import java.net.URL

@Converter
class URLConverter : AttributeConverter<URL, String> {

    override fun convertToDatabaseColumn(attribute: URL?): String? = attribute?.toString()

    override fun convertToEntityAttribute(dbData: String?): URL? = dbData?.let { URI(it).toURL() }
}
