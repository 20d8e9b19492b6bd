/*
 * Supplies a non-null object on each get call.
 */
package providers

interface Provider {
    fun get(): Any
}
