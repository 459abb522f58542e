// Stand-in for Firebase components' Provider as ReportingComponent's container hands it out.
package inject

interface ValueProvider
