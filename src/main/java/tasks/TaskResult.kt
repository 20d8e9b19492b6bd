/*
 * Serializable task and end state, encoded as JSON for callbacks.
 */
package tasks

import app.pages.Task
import app.pages.TaskState
import kotlinx.serialization.Serializable

@Serializable
data class TaskResult(val task: Task, val state: TaskState)
