/*
 * Declares the contract for a folder-picking screen: the presenter gets creation, selection and
 * loaded-folder callbacks, reports them to an analytics sink, and pushes folder entries and the
 * chosen folder id to a view.
 */
package ru.pelraro.ui.folder.presenter

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailBoxFolderEntry

interface FolderChooserPresenter : DataManagerProvider {
    fun onChooserCreated()
    fun onFolderSelected(folderId: Long)
    fun onFoldersLoaded(folders: List<MailBoxFolder>)
    fun isActive(): Boolean

    interface Analytics {
        fun trackChooserOpened()
        fun trackFolderSelected(folderId: Long?)
        fun trackMetaFolderSelected()
    }

    interface View {
        fun showSelectedFolder(folderId: Long)
        fun showFolders(folders: List<MailBoxFolderEntry>)
        fun isActive(): Boolean
    }
}
