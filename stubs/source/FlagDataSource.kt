// Stand-in for the measurement SDK's phenotype flag data source (not served) that FlagSpec hands to a new flag.
package source

abstract class FlagDataSource
