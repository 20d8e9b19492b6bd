/*
 * Brackets a group of edits with begin and end calls returning Boolean.
 */
package input

interface BatchEditor {
    fun beginBatchEdit(): Boolean

    fun endBatchEdit(): Boolean
}
