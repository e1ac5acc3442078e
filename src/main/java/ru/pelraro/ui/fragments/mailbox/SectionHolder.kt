/*
 * Receives callbacks when a FolderListSection is selected, expanded or collapsed.
 */
package ru.pelraro.ui.fragments.mailbox

import ru.pelraro.ui.fragments.adapter.FolderListSection

interface SectionHolder {
    fun onSectionSelected(section: FolderListSection)

    fun onSectionExpanded(section: FolderListSection)

    fun onSectionCollapsed(section: FolderListSection)
}
