/*
 * Makes HeroUrlEnum another name for ApiEndpoint, so both refer to one type.
 */
package app.network

typealias HeroUrlEnum = ApiEndpoint
