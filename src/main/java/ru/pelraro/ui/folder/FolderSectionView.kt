/*
 * Connects the folder section of an options list to a FolderChooserPresenter. The presenter is
 * created at construction, setupAdapter installs a folders adapter into a sectioned list, and the
 * view shows the folders and selection the presenter pushes and forwards clicks back to it. Clean
 * buttons on the spam and bin entries open a confirmation dialog whose result returns to the host
 * fragment. setupAdapter must run before folderCount is read, and start calls the presenter's
 * onChooserCreated.
 */
package ru.pelraro.ui.folder

import android.content.Context
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.MailBoxFolderEntry
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.FoldersFragmentListener
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.ViewNavigator
import ru.pelraro.ui.dialogs.CleanConfirmDialog
import ru.pelraro.ui.folder.presenter.FolderChooserPresenter
import ru.pelraro.ui.fragments.adapter.OptionsAdapter
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter
import ru.pelraro.ui.fragments.adapter.folders.FoldersAdapter
import ru.pelraro.ui.fragments.adapter.folders.LeelooFoldersAdapter
import ru.pelraro.ui.fragments.mailbox.PresenterFactory

class FolderSectionView(private val context: Context,
                        private val navigator: ViewNavigator,
                        presenterFactory: PresenterFactory,
                        lifecycle: Lifecycle,
                        accessProcessorState: AccessProcessorState,
                        errorDelegate: AccessibilityErrorDelegate,
                        private var listener: FoldersFragmentListener?,
                        private val fragment: Fragment) : FolderChooserPresenter.View, FoldersAdapter.FolderCleanButtonPressedListener<MailBoxFolderEntry> {

    /**
     * Throws a NullPointerException until setupAdapter has set the adapter.
     */
    val folderCount
        get() = folderAdapter!!.count

    private var folderAdapter: FoldersAdapter? = null
    private val presenter: FolderChooserPresenter
    private val analytic = FolderChooserAnalytic(folderAdapter, context)

    override fun showSelectedFolder(id: Long) {
        // The listener is null after detach, so after that the selection is only redrawn and not
        // reported.
        listener?.onFolderSelected(id)
        folderAdapter?.let {
            it.notifyDataSetChanged()
        }
    }

    override fun showFolders(folders: List<MailBoxFolderEntry>) {
        folderAdapter?.let {
            it.setEntries(folders)
        }
    }

    fun onItemClick(parent: AdapterView<*>, position: Int) {
        folderAdapter?.let {
            val selectedItem = parent.adapter.getItem(position)
            // Does nothing before setupAdapter has run; the item at position must be a
            // MailBoxFolderEntry, or the cast throws.
            presenter.onFolderSelected((selectedItem as MailBoxFolderEntry).id)
        }
    }

    override fun isActive(): Boolean {
        return navigator.isNavigateUpAllowed
    }

    override fun onCleanButtonPressed(entry: MailBoxFolderEntry?) {
        entry?.let {
            // Only the two ids in the companion object open a dialog; a null entry or any other id
            // is ignored.
            when (entry.id) {
                SPAM_ID -> {
                    showCleanSpamDialog()
                }
                BIN_ID -> {
                    showCleanBinDialog()
                }
            }
        }
    }

    fun setupAdapter(optionsAdapter: OptionsAdapter) {
        // Chosen on each call from the leelooDesignFeature flag; both adapters get this view as
        // their clean button listener.
        folderAdapter = if (isLeelooEnabled()) LeelooFoldersAdapter(context, this) else FoldersAdapter(context, this)
        optionsAdapter.addSection(SectionedListAdapter.Section(folderAdapter!!))
    }

    fun start() {
        presenter.onChooserCreated()
    }

    fun detach() {
        listener = null

    }

    fun onPause() {
        analytic.stopTracking()
    }

    fun onResume() {
        analytic.startTracking()
    }

    private fun showCleanSpamDialog() {
        CleanConfirmDialog.createForFolder(SPAM_ID).apply {
            // The dialog's result goes to the fragment under CLEAR_SPAM. commitAllowingStateLoss
            // lets the add go through even after state is saved, and a null fragmentManager shows
            // nothing.
            setTargetWithCode(fragment, RequestCode.CLEAR_SPAM)
            fragment.fragmentManager?.beginTransaction()?.add(this, "CleanConfirmDialog")?.commitAllowingStateLoss()
        }
    }

    private fun showCleanBinDialog() {
        CleanConfirmDialog.createForFolder(BIN_ID).apply {
            // Works like the spam dialog but uses CLEAR_BIN as the request code.
            setTargetWithCode(fragment, RequestCode.CLEAR_BIN)
            fragment.fragmentManager?.beginTransaction()?.add(this, "CleanConfirmDialog")?.commitAllowingStateLoss()
        }
    }

    fun isLeelooEnabled() = CommonDataManager.from(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context)

    companion object {
        // Compared with entry.id in onCleanButtonPressed and passed to
        // CleanConfirmDialog.createForFolder.
        private const val SPAM_ID = 950L
        private const val BIN_ID = 500002L
    }
    /**
     * Runs after the property initializers above it, so analytic already exists when it is handed
     * to the presenter; moving this block above analytic would not compile.
     */
    init {
        presenter = presenterFactory.createFolderChooserPresenter(this, analytic, lifecycle, accessProcessorState, errorDelegate, context)
    }
}
