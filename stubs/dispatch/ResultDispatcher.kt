// Stand-in for Glide's engine-job listener that the factory branch holds.
package dispatch

abstract class ResultDispatcher
