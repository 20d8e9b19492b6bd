/*
 * Per device, source and axis, reports a scroll limit or delta.
 */
package scroll

interface ScrollListener {
    fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean)

    fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int)
}
