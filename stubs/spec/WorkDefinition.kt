// Stand-in for WorkManager's WorkSpec (WorkManager is not served), as WorkRequestInfo holds it.
package spec

class WorkDefinition
