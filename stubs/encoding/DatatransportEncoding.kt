// Stand-in for datatransport's Encoding as ReportingComponent names it.
package encoding

class PayloadEncoding(val name: String)
