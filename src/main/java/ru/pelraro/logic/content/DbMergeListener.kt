/*
 * Four callbacks with no default bodies, so an implementation must handle every step; a change
 * reports both the new and the old element at the same position.
 */
package ru.pelraro.logic.content

/**
 * Receives the steps of a database merge of T elements: the new elements when the merge begins,
 * each inserted or changed element with its position, and the end of the merge.
 */
interface DbMergeListener<T> {

    fun onElementsInserted(newElements: List<T>)

    fun onElementAdded(element: T, at: Int)

    fun onElementChanged(element: T, oldElement: T, at: Int)

    fun onDataReset()
}
