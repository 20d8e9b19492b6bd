/*
 * Selector 2 encodes the task as JSON, or the task result when task is null, sends it to the named
 * callback on the config's engine and completes reply with the answer. Selector 8 builds a config
 * from the context, stores it in CallbackState.config and completes configReady with it. Other
 * selectors do nothing.
 */
package dispatch

import android.content.Context
import app.pages.Task
import channels.CallbackConfig
import engine.CallbackEngine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.json.Json
import tasks.CallbackState
import tasks.TaskResult

// Each selector value does a different piece of main-thread work and completes its deferred.
class ResumeRunnable private constructor(
    private val selector: Int,
    private val context: Context?,
    private val task: Task?,
    private val result: TaskResult?,
    private val name: String?,
    private val config: CallbackConfig?,
    private val reply: CompletableDeferred<String?>?,
    private val configReady: CompletableDeferred<CallbackConfig?>?,
) : Runnable {
    constructor(
        task: Task?,
        result: TaskResult?,
        name: String,
        config: CallbackConfig,
        deferred: CompletableDeferred<String?>,
        selector: Int,
    ) : this(selector, null, task, result, name, config, deferred, null)

    constructor(context: Context, deferred: CompletableDeferred<CallbackConfig?>, selector: Int) :
        this(selector, context, null, null, null, null, null, deferred)

    override fun run() {
        when (selector) {
            2 -> {
                val json = if (task != null) {
                    Json.encodeToString(Task.serializer(), task)
                } else {
                    // With task null, result must be set; otherwise this throws and reply stays
                    // uncompleted.
                    Json.encodeToString(TaskResult.serializer(), result!!)
                }
                reply!!.complete(config!!.engine.invokeMethod(name!!, json))
            }
            8 -> {
                val config = CallbackConfig(CallbackEngine(context!!))
                CallbackState.config = config
                configReady!!.complete(config)
            }
        }
    }
}
