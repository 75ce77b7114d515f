package aa

class AdTransition {
    /** Enter and exit animations applied after a full-screen ad starts. */
    fun pendingTransition(): IntArray = intArrayOf(android.R.anim.fade_in, android.R.anim.fade_out)

    companion object {
        // The single shared instance; the class keeps no state of its own.
        val instance = AdTransition()
    }
}
