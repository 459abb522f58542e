// Stand-ins for Guava AbstractFuture's package-private Waiter, Listener and the future itself, as the AtomicHelper methods name them.
package futures

abstract class WorkSpec

abstract class Checker

abstract class Constraint
