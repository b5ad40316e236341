package org.pelvizo.research.grants.sys

/**
 * Marks a class that the all-open compiler plugin opens, with all its members, so Spring can proxy
 * it.
 */
annotation class Open
