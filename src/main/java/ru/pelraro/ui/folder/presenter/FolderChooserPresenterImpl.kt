/*
 * Drives a folder chooser. On creation it asks an event executor bound to this presenter to run a
 * folder-loading event. The folders arrive through onFoldersLoaded, where each one is copied into
 * a view entry and passed to the view. A selection is tracked in analytics and then shown by the
 * view. isActive simply reports the view's state.
 */
package ru.pelraro.ui.folder.presenter

import ru.pelraro.accessevent.EventExecutor
import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.accessevent.EventOwner
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailBoxFolderEntry
import ru.pelraro.logic.content.MailBoxFolderEntryImpl
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.event.LoadFoldersEvent

class FolderChooserPresenterImpl(
        private val view: FolderChooserPresenter.View,
        eventExecutorFactory: EventExecutorFactory<FolderChooserPresenter>,
        private val analytics: FolderChooserPresenter.Analytics,
        override val dataManager: CommonDataManager) : FolderChooserPresenter {


    /**
     * The executor is created during construction with this presenter passed in, so every event it
     * creates is tied to this instance.
     */
    private val eventExecutor: EventExecutor<FolderChooserPresenter> = eventExecutorFactory.createExecutor(this)

    override fun onChooserCreated() {
        eventExecutor.createEvent(LoadFoldersEvent::class.java) { outputEvent: EventOwner<FolderChooserPresenter> -> LoadFoldersEvent(outputEvent) }
    }

    override fun onFolderSelected(folderId: Long) {
        analytics.trackFolderSelected(folderId)
        // A meta folder records two analytics events: the general selection first, then a separate
        // meta-folder event.
        if (MailBoxFolder.isMetaFolder(folderId)) {
            analytics.trackMetaFolderSelected()
        }
        view.showSelectedFolder(folderId)
    }

    override fun onFoldersLoaded(folders: List<MailBoxFolder>) {
        val viewModels: MutableList<MailBoxFolderEntry> = buildFolderEntries(folders)
        // The chooser-opened event is tracked only once folders have arrived, not when the chooser
        // is created.
        analytics.trackChooserOpened()
        view.showFolders(viewModels)
    }

    override fun isActive(): Boolean {
        return view.isActive()
    }

    /**
     * Copies each folder's fields into a new entry, keeping input order; an empty list gives an
     * empty mutable list.
     */
    fun buildFolderEntries(allFolders: List<MailBoxFolder>): MutableList<MailBoxFolderEntry> {
        val viewModels: MutableList<MailBoxFolderEntry> = ArrayList()
        for (folder in allFolders) {
            viewModels.add(MailBoxFolderEntryImpl(
                    folder.id,
                    folder.name,
                    folder.isSubFolder,
                    folder.messagesCount,
                    folder.isAccessRestricted,
                    folder.unreadMessagesCount))
        }
        return viewModels
    }

}
