/*
 * Runs one of each: copying a file URI into the cache, a 5000-byte in-memory transfer, an auth
 * callback answered on the main looper, and switching WebView darkening on.
 */
package example

import android.os.Looper
import android.webkit.WebView
import app.pages.StreamTaskRunner
import app.pages.Task
import app.pages.TaskListener
import app.plugin.files.FileUtils
import engine.CallbackEngine
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.chromium.support_lib_glue.WebViewGlue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The calling app's part: each call once, printing what it returns. Run: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()

        val picked = File(context.filesDir, "picked.txt").apply { writeText("picked file") }
        // A file URI into filesDir is used, so no content provider has to be registered.
        val copy = FileUtils.copyUriToCache(context, android.net.Uri.fromFile(picked))
        // When the copy fails, copy is null and the text printed is null as well.
        println("copyUriToCache: $copy holds '${copy?.let { File(it).readText() }}'")

        val listener = TaskListener()
        val output = ByteArrayOutputStream()
        val input = ByteArrayInputStream(ByteArray(5000) { it.toByte() })
        val runner = StreamTaskRunner(Task("t1"), listener, input, ByteArray(1024), Ref.IntRef(), output, 0)
        // Passing runBlocking's own scope means coroutines the runner starts in it finish before
        // runBlocking returns.
        val state = runBlocking { runner.run(this) }
        // With a starting count of 0, both figures print 5000 when every byte is copied.
        println("StreamTaskRunner: $state, listener bytes ${listener.bytes}, output ${output.size()} bytes")

        // Rewrites t1 in the JSON, so the printed task id is t1-authorized.
        CallbackEngine.callbacks["onAuthCallback"] = { json -> json.replace("t1", "t1-authorized") }
        // The callback runs on the main looper, so it is called from another thread while this one idles it.
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val reply = GlobalScope.async(Dispatchers.IO) { FileUtils().invokeOnAuthCallback(context, Task("t1")) }
        while (!reply.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        // The reply is already complete here, so runBlocking only unwraps it.
        println("invokeOnAuthCallback: ${runBlocking { reply.await() }}")

        val settings = WebView(context).settings
        FileUtils.setAlgorithmicDarkening(settings, true)
        println("setAlgorithmicDarkening(true): WebView records ${WebViewGlue.isAlgorithmicDarkeningAllowed(settings)}")
    }
}
