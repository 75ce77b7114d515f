package aa

class b_2 {
    /** Enter and exit animations applied after a full-screen ad starts. */
    fun a(): IntArray = intArrayOf(android.R.anim.fade_in, android.R.anim.fade_out)

    companion object {
        val a = b_2()
        var c = 0
    }
}
