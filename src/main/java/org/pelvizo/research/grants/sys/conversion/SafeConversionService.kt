package org.pelvizo.research.grants.sys.conversion

import org.springframework.core.convert.ConversionException
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar
import org.springframework.format.support.DefaultFormattingConversionService
import org.springframework.stereotype.Service

/**
 * Converts text values (ISO dates, URLs, ...) and gives null where a value does not convert,
 * instead of failing.
 */
@Service
class SafeConversionService {

    /**
     * Built without default formatters and then given only the ISO date formatters, so
     * "2024-01-15" parses to a date and "15 January" gives null.
     */
    private val conversionService = DefaultFormattingConversionService(false).also {
        DateTimeFormatterRegistrar().apply { setUseIsoFormat(true) }.registerFormatters(it)
    }

    fun <T> convert(source: String?, targetType: Class<T>): T? =
        try {
            conversionService.convert(source, targetType)
        } catch (e: ConversionException) {
            // A missing converter also raises a ConversionException, so it gives null too.
            null
        }
}
