/*
 * Receives an event as an integer code with an optional payload.
 */
package events

interface EventHandler {
    fun handleEvent(what: Int, payload: Any?)
}
