/*
 * Runs StreamTaskRunner over in-memory, failing, slow and endless streams and checks the returned
 * state and the listener's record; the last test runs DelayedFailure on an already completed
 * session.
 */
package app.pages

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskTransferTest {
    private val listener = TaskListener()
    private val output = ByteArrayOutputStream()

    /**
     * Runs the transfer in runBlocking's own scope with a 1024-byte buffer and returns its end
     * state; length defaults to 0.
     */
    private fun transfer(input: InputStream, length: Long = 0) = runBlocking {
        StreamTaskRunner(Task("t"), listener, input, ByteArray(1024), Ref.IntRef(), output, length).run(this)
    }

    @Test
    fun allBytesReachTheOutput() {
        val bytes = ByteArray(10000) { it.toByte() }
        assertEquals(TaskState.complete, transfer(ByteArrayInputStream(bytes), length = 100))
        assertArrayEquals(bytes, output.toByteArray())
        // The total is expected to start from length: 100 plus the 10000 copied bytes gives 10100.
        assertEquals(10100L, listener.bytes)
    }

    @Test
    fun aFailingInputFailsTheTask() {
        // Only the one-byte read is overridden; InputStream's array read calls it, so the very
        // first read throws.
        val failing = object : InputStream() {
            override fun read(): Int = throw IOException("disk gone")
        }
        assertEquals(TaskState.failed, transfer(failing))
        assertTrue(listener.error is IOException)
        assertEquals("disk gone", listener.error!!.message)
    }

    @Test
    fun aCancelStopsASlowTransfer() {
        var reads = 0
        val slow = object : InputStream() {
            override fun read(): Int = read(ByteArray(1), 0, 1)

            override fun read(b: ByteArray, off: Int, len: Int): Int {
                Thread.sleep(10)
                // Cancels through the listener on the third read, about 30 ms in, while the stream
                // still has bytes to give.
                if (++reads == 3) listener.cancel()
                // Ends after a few seconds, so a transfer that ignores the cancel completes instead.
                return if (reads < 300) 1 else -1
            }
        }
        assertEquals(TaskState.canceled, transfer(slow))
    }

    @Test
    fun cancellingTheCallerCancelsTheTransferWithoutAFailure() = runBlocking {
        val endless = object : InputStream() {
            override fun read(): Int {
                Thread.sleep(10)
                return 1
            }
        }
        // A separate scope goes to the runner so the last check can see whether any child job it
        // started is still active.
        val scope = CoroutineScope(Dispatchers.Default)
        val caller = launch(Dispatchers.Default) {
            StreamTaskRunner(Task("t"), listener, endless, ByteArray(1), Ref.IntRef(), output, 0).run(scope)
        }
        delay(100)
        caller.cancelAndJoin()
        assertNull(listener.error)
        assertFalse(scope.coroutineContext.job.children.any { it.isActive })
    }

    @Test
    fun delayedFailureFailsOnceTheSessionYields() = runBlocking {
        val session = TaskSession(listener)
        val run = async { DelayedFailure(session).run() }
        // The session is completed before the run is awaited, yet the run is expected to end
        // failed and record failed.
        session.complete(TaskState.complete)
        assertEquals(TaskState.failed, run.await())
        assertEquals(TaskState.failed, listener.state)
    }
}
