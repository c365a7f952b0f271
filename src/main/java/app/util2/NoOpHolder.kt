/*
 * Exposes two companion functions, yuREC and yuRE2, whose bodies are empty.
 */
package app.util2

class NoOpHolder {
    companion object {
        /**
         * 空实现
         */
        fun yuREC() {
        }

        /**
         * 空实现
         */
        fun yuRE2() {
        }
    }
}
