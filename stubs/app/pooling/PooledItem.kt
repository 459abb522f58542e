// Stand-in for the library item type that SimplePool.store takes (an unidentified pooled object).
package app.pooling

open class PooledItem
