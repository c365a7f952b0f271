package panel

/** A screen told when a web page in the live room opens or closes its pop-up panel. */
interface PanPopListener {
    fun onPanPop(open: Boolean)
}
