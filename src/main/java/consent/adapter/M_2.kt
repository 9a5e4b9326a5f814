package consent.adapter

/**
 * Receives the banner's UI events; ConsentHandler passes each one on to it.
 */
interface M_2 {
    fun h(event: n1.r_2)
}
