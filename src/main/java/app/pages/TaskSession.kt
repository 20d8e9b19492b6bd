/*
 * Holds a one-shot result: the first complete call sets the state that awaitResult suspends for.
 */
package app.pages

import kotlinx.coroutines.CompletableDeferred

class TaskSession(val listener: TaskListener) {
    private val result = CompletableDeferred<TaskState>()

    fun complete(state: TaskState) {
        result.complete(state)
    }

    suspend fun awaitResult(): TaskState = result.await()
}
