package app.plugin.files

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Selection
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.WebSettings
import boundary.BoundaryCasts
import channels.CallbackConfig
import dispatch.ResumeRunnable
import events.EventHandler
import executors.ExecutorHolder
import input.BatchEditor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import observers.ScrollObserver
import providers.Provider
import scroll.ScrollListener
import spans.CompositionSpan
import tasks.CallbackState
import app.pages.Task
import tasks.TaskResult
import webadapter.WebSettingsCompatAdapter
import webcompat.WebSettingsCompatFallback
import webcompat.WebViewCompatBridge
import webcompat.WebViewFeatureProbe
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.util.UUID
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/**
 * Groups unrelated helpers: several interface overrides with empty bodies, a callback bridge that
 * runs work on the main thread and waits for its result under the shared CallbackState mutex, and
 * static helpers in the companion for file copying, name cleaning, composing-text deletion and
 * WebView dark mode.
 */
class FileUtils : EventHandler, Provider, ScrollListener, ScrollObserver {

    /** 序列化 list 并以 Base64 编码 */
    fun serializeList(array: List<*>?): String {
        // Uses Java serialization, so every element must be Serializable; otherwise writeObject
        // throws NotSerializableException, which is an IOException and is rethrown unchecked
        // below. A null list is written as a null reference rather than rejected.
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(array)
            objectOutputStream.flush()
            // Base64.DEFAULT inserts line breaks into long output, so whatever decodes this string
            // must accept them.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    override fun release() {}

    /** 在主线程上准备回调配置；已存在时直接返回 */
    suspend fun getCallbackConfig(context: Context): CallbackConfig? {
        // The null check and the wait both run while the mutex is held, so only one caller at a
        // time can read the config or start the main-thread setup.
        return CallbackState.mutex.withLock {
            val config = CallbackState.config
            if (config == null) {
                val deferred = CompletableDeferred<CallbackConfig?>()
                // The runnable runs on the UI thread, and this coroutine suspends at await until
                // the deferred is completed. The mutex stays locked for that whole time.
                Handler(Looper.getMainLooper()).post(ResumeRunnable(context, deferred, 8))
                deferred.await()
            } else {
                config
            }
        }
    }

    override fun handleEvent(what: Int, payload: Any?) {}

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // Throws NameNotFoundException when the package is not installed. The signatures array can
        // be null, hence the nullable return type.
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    override fun get(): Any {
        // Each call builds a new single-thread executor, so work submitted to one holder runs in
        // order on one thread, and separate calls do not share a thread.
        return ExecutorHolder(Executors.newSingleThreadExecutor(), 0)
    }

    suspend fun invokeBeforeTaskStartCallback(context: Context, task: Task): TaskResult? {
        return try {
            // The cast holds only because invokeCallback decodes this exact name into TaskResult.
            // Any exception, including a failed cast or a JSON decoding error, is logged and
            // turned into null.
            invokeCallback(context, "beforeTaskStartCallback", task) as TaskResult?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeBeforeTaskStartCallback", e)
            null
        }
    }

    /** 在主线程上调用指定回调，并把返回的 JSON 解码为 TaskResult 或 Task */
    suspend fun invokeCallback(
        context: Context,
        name: String,
        task: Task? = null,
        result: TaskResult? = null
    ): Any? {
        // The config is fetched before this method takes the mutex. getCallbackConfig locks the
        // same kotlinx Mutex, which is not reentrant, so fetching it inside the lock would suspend
        // forever. A null config returns null without posting anything.
        val config = getCallbackConfig(context) ?: return null
        return CallbackState.mutex.withLock {
            val deferred = CompletableDeferred<String?>()
            // Holding the mutex across the main-thread round trip makes callbacks run one at a
            // time, so their results cannot interleave.
            Handler(Looper.getMainLooper()).post(ResumeRunnable(task, result, name, config, deferred, 2))
            val json = deferred.await()
            if (json == null) {
                null
            } else if (name == "beforeTaskStartCallback") {
                Json.decodeFromString(TaskResult.serializer(), json)
            } else {
                Json.decodeFromString(Task.serializer(), json)
            }
        }
    }

    suspend fun invokeOnAuthCallback(context: Context, task: Task): Task? {
        return try {
            invokeCallback(context, "onAuthCallback", task) as Task?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeOnAuthCallback", e)
            null
        }
    }

    suspend fun invokeOnTaskFinishedCallback(context: Context, taskFinishedResult: TaskResult) {
        try {
            // The decoded result is thrown away. Only the TaskResult is passed, so task stays
            // null.
            invokeCallback(context, "onTaskFinishedCallback", result = taskFinishedResult)
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeOnTaskFinishedCallback", e)
        }
    }

    suspend fun invokeOnTaskStartCallback(context: Context, task: Task): Task? {
        return try {
            invokeCallback(context, "onTaskStartCallback", task) as Task?
        } catch (e: Exception) {
            Log.e("Callbacks", "Error in invokeOnTaskStartCallback", e)
            null
        }
    }

    override fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean) {}

    override fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {}

    companion object {

        @JvmStatic
        fun getFileExtension(context: Context, uri: Uri): String? {
            val extension: String?
            try {
                // A URI with no scheme makes the !! throw, and the catch below turns that into
                // null. For content URIs the extension comes from the resolver's MIME type. Other
                // URIs are read from their path; for example, /data/x/photo.jpg yields "jpg".
                if (uri.scheme!! == "content") {
                    val mimeType = context.contentResolver.getType(uri)
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                } else {
                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path!!)).toString())
                }
            } catch (e: Exception) {
                // If there is no mime, ignore the file.
                return null
            }

            // An unknown MIME type or a path with no dot ends here as null.
            if (extension == null || extension.isEmpty()) {
                // Path has no extension, could not guess one.
                return null
            }

            // Cleaning the extension keeps "/" and ".." out of the suffix, and the dot is added
            // here, so "png" becomes ".png".
            return "." + sanitizeFileName(extension)
        }

        /** Android uri保存到缓存；@return 缓存文件的路径，出错时返回 null  */
        @JvmStatic
        fun copyUriToCache(context: Context, uri: Uri): String? {
            try {
                // use closes the input stream on every exit path. The stream's result is the path
                // string returned by the inner use block.
                return context.contentResolver.openInputStream(uri).use { input ->
                    val folder = File(context.cacheDir, UUID.randomUUID().toString())
                    folder.mkdir()
                    folder.deleteOnExit()

                    var fileName: String? = null
                    val projection = arrayOf<String?>(OpenableColumns.DISPLAY_NAME)
                    val cursor = context.contentResolver.query(uri, projection, null, null, null)
                    cursor?.use { c ->
                        if (c.moveToFirst() && c.columnCount >= 1) {
                            // Column 0 is DISPLAY_NAME, because the projection asks for that
                            // column only. It is cleaned so it cannot add path segments.
                            val name = c.getString(0)
                            fileName = sanitizeFileName(name)
                        }
                    }
                    val extension = getFileExtension(context, uri)
                    if (fileName == null) {
                        Log.w("FileUtils", "Cannot get file name for $uri")
                        // With no display name, the name is built from a fixed stem plus the
                        // guessed extension, e.g. "image_picker.png", or ".jpg" when no extension
                        // is known.
                        fileName = "image_picker" + (extension ?: ".jpg")
                    } else if (extension != null) {
                        // A known extension replaces everything after the last dot:
                        // "report.final.PDF" with ".pdf" becomes "report.final.pdf", and "scan"
                        // becomes "scan.pdf". With no extension, the display name is kept
                        // unchanged.
                        val dotIdx = fileName!!.lastIndexOf('.')
                        if (dotIdx >= 0) {
                            fileName = fileName!!.substring(0, dotIdx)
                        }
                        fileName += extension
                    }
                    // The folder's canonical path is passed so both sides of the prefix check are
                    // in canonical form. A name that escapes the folder throws
                    // IllegalArgumentException, which the catch below turns into null.
                    val file = validateFilePath(File(folder, fileName!!).path, folder.canonicalPath)

                    FileOutputStream(file).use { out ->
                        val buffer = ByteArray(4 * 1024)
                        var lengthRead: Int
                        // Copies in 4 KiB chunks until read returns -1 at end of stream.
                        while ((input!!.read(buffer).also { lengthRead = it }) != -1) {
                            out.write(buffer, 0, lengthRead)
                        }
                        out.flush()
                        file.path
                    }
                }
            } catch (e: IOException) {
                // IO, permission and path errors are all reported to the caller the same way, as
                // null.
                return null
            } catch (e: SecurityException) {
                return null
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        /** 取路径最后一段，并把 ".." 和 "/" 替换为 "_"  */
        @JvmStatic
        fun sanitizeFileName(fileName: String?): String? {
            if (fileName == null) {
                return null
            }
            val disallowedChars = arrayOf<String?>("..", "/")
            // Only the text after the last slash is kept, e.g. "a/b/c.txt" becomes "c.txt". Each
            // ".." in that segment then becomes "_", so "a..b" becomes "a_b".
            val fileNameSplit: Array<String> = Pattern.compile("/").split(fileName)
            var name = fileNameSplit[fileNameSplit.size - 1]
            for (i in disallowedChars.indices) {
                name = name.replace(disallowedChars[i]!!, "_")
            }
            return name
        }

        @JvmStatic
        @Throws(IOException::class)
        fun validateFilePath(path: String, directory: String): File {
            val file = File(path)
            // getCanonicalPath resolves ".." segments and symlinks before the prefix check. With
            // directory /cache/x, the path /cache/x/a.jpg passes, while /cache/x/../y.jpg resolves
            // to /cache/y.jpg and throws. The original File is returned, not its canonical form.
            val canonicalPath = file.getCanonicalPath()
            if (canonicalPath.startsWith(directory)) {
                return file
            }
            throw IllegalArgumentException(
                "Trying to open path outside of the expected directory. File: " +
                    canonicalPath + " was expected to be within directory: " + directory + "."
            )
        }

        /** 删除光标前后的文本；若范围触及 CompositionSpan，则扩展到整个 span 后再删除
         *
         * @param view
         * @param editable
         * @param beforeLength
         * @param afterLength
         * @param inComposing 为 true 时按码点计算删除范围
         * @return boolean
         */
        @JvmStatic
        fun deleteSurroundingText(
            view: BatchEditor,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inComposing: Boolean
        ): Boolean {
            // Null text or a negative length makes the method return false without any edit.
            if (editable == null || beforeLength < 0 || afterLength < 0) return false
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled. A missing cursor or a real selection returns
            // false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) return false
            var deleteStart: Int
            var deleteEnd: Int
            if (inComposing) {
                // In composing mode the range is counted in code points, so a surrogate pair is
                // removed whole. A broken pair makes a helper return -1, and the call then fails.
                deleteStart = getCodePointsBefore(
                    editable,
                    selectionStart,
                    Math.max(beforeLength, 0)
                )
                deleteEnd = getCodePointsAfter(editable, selectionEnd, Math.max(afterLength, 0))
                if (deleteStart == -1 || deleteEnd == -1) return false
            } else {
                // Otherwise the range is counted in chars and clamped: a cursor at 2 with
                // beforeLength 5 gives a start of 0.
                deleteStart = Math.max(selectionStart - beforeLength, 0)
                deleteEnd = Math.min(selectionEnd + afterLength, editable.length)
            }
            val spans = editable.getSpans(deleteStart, deleteEnd, CompositionSpan::class.java)
            // Nothing is deleted unless the range touches at least one CompositionSpan. Plain text
            // alone returns false.
            if (spans == null || spans.isEmpty()) return false
            // 扩展范围以包括所有的组合文本边界
            for (cs in spans) {
                // The range is widened to cover every span it touches. For example, a range of
                // 4..5 inside a span of 2..7 deletes 2..7.
                deleteStart = Math.min(editable.getSpanStart(cs), deleteStart)
                deleteEnd = Math.max(editable.getSpanEnd(cs), deleteEnd)
            }
            deleteStart = Math.max(deleteStart, 0)
            deleteEnd = Math.min(deleteEnd, editable.length)
            // The deletion runs inside a batch edit, so the editor sees it as a single change.
            view.beginBatchEdit()
            editable.delete(deleteStart, deleteEnd)
            view.endBatchEdit()
            return true
        }

        /** 从 from 向前数 numCodePoints 个码点，返回起始下标；代理对不完整时返回 -1 */
        private fun getCodePointsBefore(cs: CharSequence, from: Int, numCodePoints: Int): Int {
            // Walks backward from the cursor. A low surrogate sets the wait flag, and the next
            // char must be a high surrogate. In "a😀" (length 3), counting 1 from 3 reads the low
            // surrogate at index 2, then the high one at index 1, and returns 1.
            var offset = from
            var remaining = numCodePoints
            if (offset < 0 || cs.length < offset || remaining < 0) return -1
            var waitingHighSurrogate = false
            while (true) {
                if (remaining == 0) return offset
                offset--
                if (offset < 0) {
                    // Hitting the start of the text returns 0, unless the walk is in the middle of
                    // a pair.
                    return if (waitingHighSurrogate) -1 else 0
                }
                val c = cs[offset]
                if (waitingHighSurrogate) {
                    if (!Character.isHighSurrogate(c)) return -1
                    waitingHighSurrogate = false
                    remaining--
                } else if (!Character.isSurrogate(c)) {
                    remaining--
                } else if (Character.isHighSurrogate(c)) {
                    // A high surrogate with no low surrogate after it is a broken pair.
                    return -1
                } else {
                    waitingHighSurrogate = true
                }
            }
        }

        /** 从 from 向后数 numCodePoints 个码点，返回结束下标；代理对不完整时返回 -1 */
        private fun getCodePointsAfter(cs: CharSequence, from: Int, numCodePoints: Int): Int {
            // This mirrors the backward walk. In "😀b", counting 1 from 0 moves past the high
            // surrogate, then the low one, and returns 2.
            var offset = from
            var remaining = numCodePoints
            val length = cs.length
            if (offset < 0 || length < offset || remaining < 0) return -1
            var waitingLowSurrogate = false
            while (true) {
                if (remaining == 0) return offset
                if (offset >= length) {
                    // Reaching the end returns the length, unless the last char read was an
                    // unpaired high surrogate.
                    return if (waitingLowSurrogate) -1 else length
                }
                val c = cs[offset]
                if (waitingLowSurrogate) {
                    if (!Character.isLowSurrogate(c)) return -1
                    waitingLowSurrogate = false
                    remaining--
                    offset++
                } else if (!Character.isSurrogate(c)) {
                    remaining--
                    offset++
                } else if (Character.isLowSurrogate(c)) {
                    // A low surrogate with no high surrogate before it is a broken pair, so the
                    // count fails.
                    return -1
                } else {
                    offset++
                    waitingLowSurrogate = true
                }
            }
        }

        @JvmStatic
        fun setAlgorithmicDarkening(settings: WebSettings, enabled: Boolean) {
            // Unsupported setups throw instead of doing nothing silently.
            if (!WebViewFeatureProbe.ALGORITHMIC_DARKENING.isSupported()) {
                throw UnsupportedOperationException(
                    "This method is not supported by the current version of the framework and the current WebView APK"
                )
            }
            val wrapper: WebSettingsCompatAdapter = try {
                val converter = WebViewCompatBridge.converter
                // The converter turns the framework WebSettings into the support-library boundary
                // interface. That interface is then wrapped so the call below can be made.
                WebSettingsCompatAdapter(
                    BoundaryCasts.castTo(
                        WebSettingsBoundaryInterface::class.java,
                        (converter.boundary as WebkitToCompatConverterBoundaryInterface).convertSettings(settings)
                    ) as WebSettingsBoundaryInterface,
                    7
                )
            } catch (e: ClassCastException) {
                // The fallback is used only on SDK 30 with that exact wrapper class. Any other
                // ClassCastException is rethrown.
                if (Build.VERSION.SDK_INT != 30 || "android.webkit.WebSettingsWrapper" != settings.javaClass.canonicalName) {
                    throw e
                }
                // Android 11 上的 WebSettingsWrapper 无法转换时，改用不执行任何操作的实现。
                Log.e("WebSettingsCompat",
                    "Error converting WebSettings to Chrome implementation. All AndroidX method calls on this " +
                            "WebSettings instance will be no-op calls. See https://crbug.com/388824130 for more info.",
                    e)
                WebSettingsCompatFallback(null, 7)
            }

            // Both branches produce an object with this method, so the call is made on either
            // path.
            wrapper.setAlgorithmicDarkening(enabled)
        }
    }
}
