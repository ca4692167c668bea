package tasks

import java.util.concurrent.Executor

/** Executes a runnable directly on the caller thread. */
internal object DirectExecutor : Executor {
    override fun execute(r: Runnable) {
        // Runs on the calling thread; exceptions reach the caller directly.
        r.run()
    }
}
