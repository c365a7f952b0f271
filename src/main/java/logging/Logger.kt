package logging

/**
 * Forwards log calls to every tree held by [Forest].
 */
class Logger {

    /** A [Tree] is a place to send your logs to. */
    abstract class Tree {

        /**
         * ThreadLocal, so a tag set on one thread never shows up in another thread's logs.
         */
        internal val explicitTag = ThreadLocal<String>()

        /** Log a verbose message with optional format args. */
        abstract fun v(message: String?, vararg args: Any?)

        /** Log a debug message with optional format args. */
        abstract fun d(message: String?, vararg args: Any?)

        /** Log an error. */
        abstract fun e(t: Throwable?)

        /** Log an error with a message and optional format args. */
        abstract fun e(t: Throwable?, message: String?, vararg args: Any?)

        /** Log an info message with optional format args. */
        abstract fun i(message: String?, vararg args: Any?)

        /** Log at `priority` a message with optional format args. */
        abstract fun log(priority: Int, message: String?, vararg args: Any?)

        /** Log a warning message with optional format args. */
        abstract fun w(message: String?, vararg args: Any?)

        /** Log an error message with optional format args. */
        abstract fun e(message: String?, vararg args: Any?)

        /** Log an assert message with optional format args. */
        abstract fun wtf(t: Throwable?, message: String?, vararg args: Any?)
    }

    /** Tree impl that forwards logs to all trees in [treeArray]. */
    companion object Forest : Tree() {

        private val trees = ArrayList<Tree>()

        /**
         * Volatile, so every thread sees the latest array. Each call reads the field once, and
         * forEach keeps walking that snapshot without locking.
         */
        @Volatile
        private var treeArray = emptyArray<Tree>()

        /**
         * JvmStatic lets Java callers write Logger.v(...) instead of going through Forest.
         */
        @JvmStatic
        override fun v(message: String?, vararg args: Any?) {
            // With no trees every call does nothing, and the same holds for each forwarding method
            // below.
            treeArray.forEach { it.v(message, *args) }
        }

        @JvmStatic
        override fun d(message: String?, vararg args: Any?) {
            treeArray.forEach { it.d(message, *args) }
        }

        @JvmStatic
        override fun e(t: Throwable?) {
            treeArray.forEach { it.e(t) }
        }

        @JvmStatic
        override fun e(t: Throwable?, message: String?, vararg args: Any?) {
            treeArray.forEach { it.e(t, message, *args) }
        }

        @JvmStatic
        override fun i(message: String?, vararg args: Any?) {
            treeArray.forEach { it.i(message, *args) }
        }

        @JvmStatic
        override fun log(priority: Int, message: String?, vararg args: Any?) {
            treeArray.forEach { it.log(priority, message, *args) }
        }

        @JvmStatic
        override fun w(message: String?, vararg args: Any?) {
            treeArray.forEach { it.w(message, *args) }
        }

        @JvmStatic
        override fun e(message: String?, vararg args: Any?) {
            treeArray.forEach { it.e(message, *args) }
        }

        @JvmStatic
        override fun wtf(t: Throwable?, message: String?, vararg args: Any?) {
            treeArray.forEach { it.wtf(t, message, *args) }
        }

        /** Sets [tag] as the explicit tag on every tree. */
        @JvmStatic
        fun tag(tag: String): Tree {
            // This sets the tag only for the calling thread and only on trees present now. Trees
            // added later start without it.
            treeArray.forEach { it.explicitTag.set(tag) }
            // Returns Forest so a log call can chain, as in Logger.tag("x").d("msg").
            return this
        }

        /** Number of trees that logs are forwarded to. */
        @get:JvmStatic
        @get:JvmName("treeCount")
        val treeCount: Int
            get() = treeArray.size
    }
}
