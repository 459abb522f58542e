/*
 * Base for named tasks on a TaskQueue. Reading owner before it is assigned throws, because it is
 * lateinit.
 */
package app.tasks

import okhttp3.internal.concurrent.TaskQueue

abstract class NamedTask(
    name: String,
    persistent: Boolean,
) {
    val name: String = name
    val persistent: Boolean = persistent
    lateinit var owner: TaskQueue
    var lastTimestamp: Long = -1L

    abstract fun execute(): Long

    override fun toString(): String = name
}
