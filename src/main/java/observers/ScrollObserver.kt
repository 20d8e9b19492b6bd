/*
 * Declares one callback, release, with no arguments or result.
 */
package observers

interface ScrollObserver {
    fun release()
}
