package app.pages

import android.util.Log
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StreamTaskRunner(
    private val task: Task,
    private val listener: TaskListener,
    private val input: InputStream,
    private val buffer: ByteArray,
    private val bytesRead: Ref.IntRef,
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
                    bytesRead = bytesRead,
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
        } catch (cancelled: CancellationException) {
            // The caller was cancelled: the launched jobs are cancelled too, and the cancellation
            // goes on to the caller instead of being reported as a failure.
            body?.cancel()
            monitor?.cancel()
            throw cancelled
        } catch (failure: Exception) {
            // Any other exception raised before or during the await is logged, reported to the
            // listener and turned into the failed state.
            Log.i("TaskRunner", "Exception for taskId ${task.taskId}: $failure")
            listener.onError(failure)
            TaskState.failed
        } finally {
            // Joins both jobs even after a failure or cancellation, so run never returns while the
            // body or monitor coroutine is still running.
            withContext(NonCancellable) {
                body?.join()
                monitor?.join()
            }
        }
    }

}
