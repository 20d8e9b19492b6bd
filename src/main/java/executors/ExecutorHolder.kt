package executors

import java.util.concurrent.Executor

/** Runs each command on the executor it holds. */
class ExecutorHolder(private val executor: Executor, private val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
