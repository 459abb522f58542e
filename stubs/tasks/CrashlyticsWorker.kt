// Stand-in for the Crashlytics background worker that UserMetadata runs its writes on.
package tasks

abstract class BackgroundWorker
