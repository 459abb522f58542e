// Stand-in for datatransport's cursor-to-metrics mapping lambda.
package mapping

class CursorMapper(val store: Any?, val map: Any?, val builder: Any?, val kind: Int)
