package app.query

/**
 * Marks a response body that was served from the local cache instead of the network.
 */
interface Cacheable
