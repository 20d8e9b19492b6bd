/*
 * Serializable task records: an id, three end states, and a task paired with its state or byte
 * count.
 */
package app.pages

import kotlinx.serialization.Serializable

@Serializable
data class Task(val taskId: String)

@Suppress("EnumEntryName")
@Serializable
enum class TaskState { complete, canceled, failed }

@Serializable
data class TaskInfo(val task: Task, val state: TaskState)

@Serializable
data class TaskDetails(val task: Task, val bytes: Long)
