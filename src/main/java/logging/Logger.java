/*
 * Wraps Timber behind static calls. plant adds an output tree, tag labels the next call, and the
 * overloads map onto Timber's debug, info, warn and error levels; Instance offers part of the same
 * as object methods. Calls made before any tree is planted produce no output.
 */
package logging;

import timber.log.Timber;

/**
 * The app's logging, over Timber. Nothing is written until a tree is planted.
 */
public final class Logger {

    /**
     * For Kotlin callers: {@code Logger.instance.info(..)}.
     */
    public static final Instance instance = new Instance();

    private Logger() {
    }

    /**
     * Logs to logcat, tagged with the calling class.
     */
    public static class LogTree extends Timber.DebugTree {
    }

    public static void plant(Timber.Tree tree) {
        Timber.plant(tree);
    }

    /**
     * Tags the next log call only.
     */
    public static void tag(String tag) {
        Timber.tag(tag);
    }

    public static void d(String message, Object... args) {
        // When args are given, message is formatted with them, so a literal % then has to be
        // doubled.
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message) {
        // log writes at info level, not debug.
        Timber.i(message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void error(String message, Throwable t) {
        // Timber takes the throwable first, so the order is swapped here; the stack trace is
        // appended after the message.
        Timber.e(t, message);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void errorWithMessage(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void exception(Throwable t) {
        Timber.e(t);
    }

    public static final class Instance {
        /**
         * Private, so the shared instance field is the only Instance there is.
         */
        private Instance() {
        }

        public void info(String message) {
            Timber.i(message);
        }

        public void debug(String message) {
            Timber.d(message);
        }

        public void error(String message) {
            Timber.e(message);
        }

        public void error(Throwable t, String message) {
            Timber.e(t, message);
        }
    }
}
