package app.query

/** The marker of a response read from the cache, under the short name its callers use. */
typealias c_2 = Cacheable
