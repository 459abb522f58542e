// Stand-in for an unidentified library type that CollectionHolder.wrap takes.
package checks

class Preconditions
