/*
 * Forest holds an array of Tree sinks, and each level method passes its priority, message and
 * throwable to all of them. plant builds a new array under a lock and assigns it to a volatile
 * field, so log iterates without locking, and a plant made during logging only reaches later
 * calls.
 */
package app.log

import android.util.Log

/**
 * Log facade: every call goes to the trees planted in [Forest]; with none planted nothing is logged.
 */
class Timber private constructor() {

    /** A place to send logs to. */
    abstract class Tree {
        abstract fun log(priority: Int, message: String?, t: Throwable?)
    }

    /** Writes to logcat under one tag. */
    class DebugTree(private val tag: String = "Hero") : Tree() {
        override fun log(priority: Int, message: String?, t: Throwable?) {
            val text = when {
                t == null -> message ?: ""
                // With a throwable, a null or empty message yields just the stack trace; otherwise
                // message and trace are joined by a newline.
                message.isNullOrEmpty() -> Log.getStackTraceString(t)
                else -> message + "\n" + Log.getStackTraceString(t)
            }
            Log.println(priority, tag, text)
        }
    }

    companion object Forest {
        @Volatile
        private var trees = emptyArray<Tree>()

        @JvmStatic
        fun plant(tree: Tree) {
            synchronized(this) { trees += tree }
        }

        @JvmStatic
        fun treeCount(): Int = trees.size

        /**
         * Trees run in the order they were planted; an exception thrown by one stops the rest for
         * that call.
         */
        @JvmStatic
        fun log(priority: Int, message: String?, t: Throwable? = null) {
            trees.forEach { it.log(priority, message, t) }
        }

        @JvmStatic
        fun verbose(message: String?) = log(Log.VERBOSE, message)

        @JvmStatic
        fun d(message: String?) = log(Log.DEBUG, message)

        @JvmStatic
        fun d(t: Throwable?, message: String?) = log(Log.DEBUG, message, t)

        @JvmStatic
        fun info(message: String?) = log(Log.INFO, message)

        @JvmStatic
        fun warn(message: String?) = log(Log.WARN, message)

        @JvmStatic
        fun error(message: String?) = log(Log.ERROR, message)

        @JvmStatic
        fun error(t: Throwable?, message: String?) = log(Log.ERROR, message, t)

        @JvmStatic
        fun wtf(t: Throwable?, message: String?) = log(Log.ASSERT, message, t)
    }
}
