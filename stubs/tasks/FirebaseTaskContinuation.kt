// Stand-in for the Firebase Tasks continuation the merged callback class implements.
package tasks

import com.google.android.gms.tasks.Task

interface ResultContinuation {
    fun onResult(task: Task<*>): Any?
}
