package app.paging

/**
 * A source that pages through Value items by keys of type Key.
 */
interface Analytics<Key, Value : Any>
