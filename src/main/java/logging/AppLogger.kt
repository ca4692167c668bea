package logging

/**
 * Logging for Kotlin callers over [Logger], with the message built by a lambda.
 */
object AppLogger {
    fun info(message: () -> String) {
        Logger.log(message())
    }

    fun i(message: () -> String) {
        Logger.log(message())
    }
}
