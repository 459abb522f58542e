// Stand-in for an unidentified library holder that CollectionHolder.wrap creates with a size.
package slots

class Slots(val size: Int)
