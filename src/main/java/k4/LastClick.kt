package k4

/**
 * Zero lets the next tap through. Tests reset it before each tap.
 */
object LastClick {
    /** Time of the last tap on the connect button, in ms. */
    var time = 0L
}
