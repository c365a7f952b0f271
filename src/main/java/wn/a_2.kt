package wn

/** Timber, under a second short name its callers use: `a_2.a` is the same logger as app.log.a_2.a. */
class a_2 private constructor() {
    companion object {
        val a = app.log.a_2.a
    }
}
