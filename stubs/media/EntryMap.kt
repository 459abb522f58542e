// Stand-in for the measurement SDK's LruCache entry map (not served), whose map CacheLoader copies.
package media

class EntryMap(@JvmField val map: LinkedHashMap<Any?, Any?>)
