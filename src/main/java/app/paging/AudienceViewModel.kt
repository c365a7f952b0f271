package app.paging

/**
 * The short name the audience lists give a keyed collection (LastIndex reads its size): a map.
 */
typealias AudienceViewModel<K, V> = Map<K, V>
