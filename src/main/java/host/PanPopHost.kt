package host

/**
 * A screen that can open and close the song panel when a page in it asks to ("panPop").
 */
interface PanPopHost {
    fun setPanPopOpen(open: Boolean)
}
