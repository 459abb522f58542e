// Stand-in for an unidentified library request that CollectionHolder.resolve reads the payload of.
package request

class Request(@JvmField val payload: Any?)
