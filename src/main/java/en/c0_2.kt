package en

import okio.Timeout

/** Okio's Timeout under the short names its callers use; `e` is Timeout.NONE. */
class c0_2(val timeout: Timeout) {
    companion object {
        @JvmField
        val e = c0_2(Timeout.NONE)
    }
}
