package callbacks

/** Runs the wrapped runnable on the thread it is posted to. */
class CallbackRunnable(@JvmField val target: Runnable, @JvmField val kind: Int) : Runnable {
    override fun run() {
        target.run()
    }
}
