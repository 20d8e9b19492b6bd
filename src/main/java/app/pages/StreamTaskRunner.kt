package app.pages

import android.util.Log
import java.io.InputStream
import java.io.OutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class StreamTaskRunner(
    private val task: Task,
    private val listener: TaskListener,
    private val input: InputStream,
    private val buffer: ByteArray,
    private val source: Ref.IntRef,
    private val output: OutputStream,
    private val length: Long,
) {
    suspend fun run(scope: CoroutineScope): TaskState {
        val done = CompletableDeferred<TaskState>()
        var body: Job? = null
        var monitor: Job? = null
        return try {
            // Launched on Dispatchers.IO, while the monitor below inherits the scope's context.
            body = scope.launch(Dispatchers.IO) {
                TaskBodyCoroutine(
                    input = input,
                    buffer = buffer,
                    source = source,
                    output = output,
                    listener = listener,
                    task = task,
                    done = done,
                    totalRead = length,
                ).run()
            }
            monitor = scope.launch {
                TaskMonitorCoroutine(listener, task, done).run()
            }
            // Suspends until one of the launched coroutines completes done; the result returned
            // here is whatever state they stored.
            done.await()
        } catch (failure: Exception) {
            // Any exception raised before or during the await is logged, reported to the listener
            // and turned into the failed state.
            Log.i("TaskRunner", "Exception for taskId ${task.taskId}: $failure")
            listener.onError(failure)
            TaskState.failed
        } finally {
            // Joins both jobs even after a failure, so run never returns while the body or monitor
            // coroutine is still running.
            body?.join()
            monitor?.join()
        }
    }

}
