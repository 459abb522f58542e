// Stand-in for datatransport's WorkScheduler as the Uploader factory takes it from its provider.
package scheduler

abstract class WorkScheduler
