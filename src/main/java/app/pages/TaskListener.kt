package app.pages

/** Records what a task run reports; the transfer's monitor reads [cancelled] to learn that it should stop. */
class TaskListener {
    /**
     * Volatile because the runner's coroutines and the caller may read and write these on
     * different threads.
     */
    @Volatile
    var state: TaskState? = null
        private set

    @Volatile
    var error: Exception? = null
        private set

    @Volatile
    var bytes: Long = 0
        private set

    @Volatile
    var cancelled: Boolean = false
        private set

    /**
     * Returns its argument so a caller can record a state and return it in one expression.
     */
    fun setState(state: TaskState): TaskState {
        this.state = state
        return state
    }

    fun onError(failure: Exception) {
        error = failure
    }

    fun onProgress(bytes: Long) {
        this.bytes = bytes
    }

    fun cancel() {
        cancelled = true
    }
}
