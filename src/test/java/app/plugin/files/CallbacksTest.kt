/*
 * Checks FileUtils' callback invocations: each test registers a named function on CallbackEngine,
 * runs the call through offMain and checks the decoded reply or the JSON the function received.
 */
package app.plugin.files

import android.os.Looper
import app.pages.Task
import app.pages.TaskState
import engine.CallbackEngine
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tasks.TaskResult

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    private val context = RuntimeEnvironment.getApplication()
    private val files = FileUtils()

    /**
     * The callback map lives in a companion object, so clearing it keeps one test's callbacks out
     * of the next.
     */
    @After
    fun forgetCallbacks() = CallbackEngine.callbacks.clear()

    /** Calls off the main thread, as the app does, while this (main) thread runs the main looper. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> offMain(call: suspend () -> T): T {
        // The 10 s timeout makes a reply that never comes fail the test instead of hanging it.
        val reply = GlobalScope.async(Dispatchers.IO) { withTimeout(10_000) { call() } }
        while (!reply.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        // The deferred is already complete, so runBlocking just returns its value or rethrows its
        // failure.
        return runBlocking { reply.await() }
    }

    @Test
    fun onAuthCallbackReturnsTheChangedTask() {
        // Answers with a copy whose id gains -signed, so t1 comes back as t1-signed.
        CallbackEngine.callbacks["onAuthCallback"] = { json ->
            val task = Json.decodeFromString(Task.serializer(), json)
            Json.encodeToString(Task.serializer(), task.copy(taskId = task.taskId + "-signed"))
        }
        assertEquals(Task("t1-signed"), offMain { files.invokeOnAuthCallback(context, Task("t1")) })
    }

    @Test
    fun beforeTaskStartCallbackDecodesATaskResult() {
        // A fixed reply; its lowercase state string matches the enum entry canceled.
        CallbackEngine.callbacks["beforeTaskStartCallback"] = { """{"task":{"taskId":"t2"},"state":"canceled"}""" }
        assertEquals(
            TaskResult(Task("t2"), TaskState.canceled),
            offMain { files.invokeBeforeTaskStartCallback(context, Task("t2")) },
        )
    }

    @Test
    fun onTaskFinishedCallbackIsHandedTheResult() {
        var received: String? = null
        // Records the JSON it is handed and replies null.
        CallbackEngine.callbacks["onTaskFinishedCallback"] = { json -> received = json; null }
        val result = TaskResult(Task("t3"), TaskState.complete)
        offMain { files.invokeOnTaskFinishedCallback(context, result) }
        assertEquals(result, Json.decodeFromString(TaskResult.serializer(), received!!))
    }

    @Test
    fun missingCallbackOrInvalidReplyGivesNull() {
        // First no callback, then a reply that is not JSON; both must give null.
        assertNull(offMain { files.invokeOnTaskStartCallback(context, Task("t4")) })
        CallbackEngine.callbacks["onTaskStartCallback"] = { "not json" }
        assertNull(offMain { files.invokeOnTaskStartCallback(context, Task("t4")) })
    }
}
