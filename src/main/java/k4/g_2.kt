package k4

object g_2 {
    /** Time of the last tap on the connect button, in ms. */
    var x = 0L
}
