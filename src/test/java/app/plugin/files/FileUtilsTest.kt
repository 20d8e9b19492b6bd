/*
 * Tests FileUtils helpers under Robolectric: copying content URIs into the cache, path checks,
 * Java-serializing lists to Base64, package signatures, executors, composition-aware deletion and
 * WebView darkening. Content comes from PickedFileProvider, packages from the shadow package
 * manager, and the darkening flag is read back through WebViewGlue.
 */
package app.plugin.files

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Base64
import android.webkit.MimeTypeMap
import android.webkit.WebView
import input.BatchEditor
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import org.chromium.support_lib_glue.WebViewGlue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import spans.CompositionSpan

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun copyUriToCacheKeepsTheSanitizedNameWithTheTypesExtension() {
        // Registers the provider so content URIs under its authority are served from its files
        // map.
        Robolectric.setupContentProvider(PickedFileProvider::class.java, PickedFileProvider.AUTHORITY)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val bytes = ByteArray(10000) { (it * 7).toByte() }
        PickedFileProvider.files["/photo"] = bytes

        val copy = File(FileUtils.copyUriToCache(context, Uri.parse("content://${PickedFileProvider.AUTHORITY}/photo"))!!)

        // The provider's display name ../x/photo.name.txt is expected to lose its directory part
        // and .txt and gain .png.
        assertEquals("photo.name.png", copy.name)
        // The copy sits in a subdirectory of the cache dir: its grandparent, compared canonically,
        // is cacheDir.
        assertEquals(context.cacheDir.canonicalFile, copy.parentFile!!.parentFile!!.canonicalFile)
        assertArrayEquals(bytes, copy.readBytes())
        // No bytes are stored under /missing, so the provider throws FileNotFoundException and the
        // copy must give null.
        assertNull(FileUtils.copyUriToCache(context, Uri.parse("content://${PickedFileProvider.AUTHORITY}/missing")))
    }

    @Test
    fun pathChecks() {
        // A bare relative URI has no scheme, and gives no extension even though it ends in .png.
        assertNull(FileUtils.getFileExtension(context, Uri.parse("photo.png")))
        val dir = context.cacheDir
        assertThrows(IllegalArgumentException::class.java) {
            // dir/../outside.txt leaves the cache dir once made canonical, so it must be rejected.
            FileUtils.validateFilePath(File(dir, "../outside.txt").path, dir.canonicalPath)
        }
    }

    @Test
    fun serializeListRoundTripsAndRejectsWhatIsNotSerializable() {
        val list = listOf("a", 1, listOf(2L))
        val text = FileUtils().serializeList(list)
        // Base64-decodes the text and reads it back with Java serialization, so the format itself
        // is checked.
        val decoded = ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT))).readObject()
        assertEquals(list, decoded)
        assertThrows(RuntimeException::class.java) { FileUtils().serializeList(listOf(Any())) }
    }

    @Test
    fun getSignaturesOfAnInstalledPackage() {
        val manager = context.packageManager
        val signature = Signature("cafe")
        shadowOf(manager).installPackage(PackageInfo().apply {
            packageName = "app.signed"
            @Suppress("DEPRECATION")
            signatures = arrayOf(signature)
        })
        assertArrayEquals(arrayOf(signature), FileUtils().getSignatures(manager, "app.signed"))
        assertThrows(PackageManager.NameNotFoundException::class.java) { FileUtils().getSignatures(manager, "app.unknown") }
    }

    @Test
    fun eachGetGivesItsOwnExecutorOffTheCallersThread() {
        // Runs a FutureTask on each of two separately obtained executors and records the thread
        // that ran it.
        val threads = List(2) {
            val task = FutureTask { Thread.currentThread() }
            (FileUtils().get() as Executor).execute(task)
            task.get()
        }
        assertNotEquals(threads[0], threads[1])
        assertFalse(Thread.currentThread() in threads)
    }

    private class CountingEditor : BatchEditor {
        var begins = 0
        var ends = 0

        override fun beginBatchEdit() = true.also { begins++ }

        override fun endBatchEdit() = true.also { ends++ }
    }

    /**
     * Places the cursor and, when spanStart is 0 or more, adds a CompositionSpan from spanStart to
     * spanEnd.
     */
    private fun editable(text: String, cursor: Int, spanStart: Int = -1, spanEnd: Int = -1) =
        SpannableStringBuilder(text).apply {
            Selection.setSelection(this, cursor)
            if (spanStart >= 0) setSpan(CompositionSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

    @Test
    fun deleteSurroundingTextRemovesTheWholeCompositionSpan() {
        val editor = CountingEditor()
        val text = editable("hello world", 5, 2, 6)
        // Deleting one character before cursor 5 hits the span over 2..6, so all of llo plus the
        // space goes: heworld.
        assertTrue(FileUtils.deleteSurroundingText(editor, text, 1, 0, false))
        assertEquals("heworld", text.toString())
        assertEquals(1, editor.begins)
        assertEquals(1, editor.ends)
    }

    @Test
    fun deleteSurroundingTextRefusesWithoutSpanOrAcrossASurrogatePair() {
        val plain = editable("hello", 3)
        assertFalse(FileUtils.deleteSurroundingText(CountingEditor(), plain, 1, 1, false))
        assertEquals("hello", plain.toString())

        // a, a surrogate pair, then b; cursor 2 falls between the pair's halves and the span
        // covers all four chars.
        val emoji = editable("a\uD83D\uDE00b", 2, 0, 4)
        assertFalse(FileUtils.deleteSurroundingText(CountingEditor(), emoji, 1, 0, true))
        assertEquals("a\uD83D\uDE00b", emoji.toString())
    }

    @Test
    fun setAlgorithmicDarkeningReachesTheWebView() {
        val settings = WebView(context).settings
        // The glue keeps the flag per settings object; setting false afterwards must replace the
        // recorded true.
        FileUtils.setAlgorithmicDarkening(settings, true)
        assertTrue(WebViewGlue.isAlgorithmicDarkeningAllowed(settings))
        FileUtils.setAlgorithmicDarkening(settings, false)
        assertFalse(WebViewGlue.isAlgorithmicDarkeningAllowed(settings))
    }
}
