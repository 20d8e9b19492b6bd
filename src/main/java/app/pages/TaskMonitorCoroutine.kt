package app.pages

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

/** Completes done with canceled once the listener is cancelled, unless the task ended first. */
internal class TaskMonitorCoroutine(
    private val listener: TaskListener,
    private val task: Task,
    private val done: CompletableDeferred<TaskState>,
) {
    suspend fun run() {
        while (!done.isCompleted) {
            if (listener.cancelled) {
                done.complete(TaskState.canceled)
                return
            }
            // Polling every 50 ms means a cancel can take effect up to 50 ms late.
            delay(50)
        }
    }
}
