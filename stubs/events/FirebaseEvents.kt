// Stand-in for Firebase components' Publisher as ReportingComponent's container guards it.
package events

interface EventPublisher
