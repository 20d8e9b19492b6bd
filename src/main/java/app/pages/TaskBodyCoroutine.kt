/*
 * Copies input to output in buffer-sized reads, giving the listener the running total after each
 * write; end of input completes the shared deferred with complete, and any other exception
 * completes it exceptionally.
 */
package app.pages

import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Copies input to output until the input ends or done is completed elsewhere. */
internal class TaskBodyCoroutine(
    private val input: InputStream,
    private val buffer: ByteArray,
    private val bytesRead: Ref.IntRef,
    private val output: OutputStream,
    private val listener: TaskListener,
    private val task: Task,
    private val done: CompletableDeferred<TaskState>,
    private var totalRead: Long,
) {
    suspend fun run() {
        try {
            // Rechecked on each pass, so once done is completed elsewhere the loop ends before its
            // next read.
            while (!done.isCompleted) {
                currentCoroutineContext().ensureActive()
                bytesRead.element = input.read(buffer)
                if (bytesRead.element == -1) {
                    done.complete(TaskState.complete)
                    return
                }
                output.write(buffer, 0, bytesRead.element)
                totalRead += bytesRead.element
                listener.onProgress(totalRead)
            }
        } catch (e: CancellationException) {
            // Rethrown ahead of the general catch so cancellation ends the coroutine instead of
            // failing the task.
            throw e
        } catch (e: Exception) {
            done.completeExceptionally(e)
        }
    }
}
