/*
 * Receives the actions chosen from the thread toolbar menu.
 */
package ru.pelraro.ui.fragments.view

interface ThreadActionListener {
    fun onToggleFlagAction()

    fun onSpamAction()

    fun onArchiveAction()

    fun onMoveAction()

    fun onDeleteAction()

    fun canToggleFlag(): Boolean
}
