// Stand-in for an unidentified library type that CollectionHolder.wrap returns.
package lookup

class Lookup
