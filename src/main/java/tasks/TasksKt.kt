package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends the current coroutine until the given task completes, throwing an exception if the
 * task fails or cancels.
 *
 * @return the task's result.
 */
suspend fun <T> Task<T>.await(): T = awaitCancellable(null)

/**
 * Suspends the current coroutine until the given task completes, throwing an exception if the
 * task fails or cancels. [cancellationTokenSource] will be cancelled when the coroutine is
 * cancelled.
 *
 * @return the task's result.
 */
private suspend fun <T> Task<T>.awaitCancellable(cancellationTokenSource: CancellationTokenSource?): T {
    // An already complete task is answered immediately, without suspending.
    if (!isComplete) {
        return suspendCancellableCoroutine<T> { continuation ->
            addOnCompleteListener(DirectExecutor, OnCompleteListener { task ->
                val ex = task.exception
                // A failure is checked before cancellation, so a task with an exception rethrows
                // it.
                when {
                    ex != null -> continuation.resumeWithException(ex)
                    // Cancelling the continuation makes the awaiting coroutine throw
                    // CancellationException.
                    task.isCanceled -> continuation.cancel()
                    else -> continuation.resume(task.result as T)
                }
            })

            // A null source, as from await, leaves the task running after coroutine cancellation.
            cancellationTokenSource?.run { continuation.invokeOnCancellation { cancel() } }
        }
    } else {
        exception?.run { throw this }

        if (isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            return result as T
        }
    }
}
