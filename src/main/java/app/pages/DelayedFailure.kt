/*
 * Waits for the session's result, then sets the listener's state to failed.
 */
package app.pages

class DelayedFailure(
    private val session: TaskSession,
) {
    suspend fun run(): TaskState {
        session.awaitResult()
        return session.listener.setState(TaskState.failed)
    }
}
