// Stand-in for datatransport's CCTDestination as ReportingComponent builds it from its two URL parts.
package destination

class EndpointDestination(val firstPart: String, val secondPart: String)
