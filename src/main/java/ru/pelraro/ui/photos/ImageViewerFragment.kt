/*
 * Displays one image whose URL comes from the fragment arguments, and offers save, save-to-folder
 * and share actions from the toolbar menu. onCreate builds a presenter with this fragment as its
 * View, onViewCreated starts the load, and onDestroyView cancels it. The presenter answers through
 * showImage, showError, showShareChooser and requestOpenBrowser. requestOpenBrowser posts an event
 * that checks write-storage permission and then opens a folder picker. The folder the user picks
 * comes back through onRequestResult and is passed to savePhotoTo.
 */
package ru.pelraro.ui.photos

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import com.my.mail.R
import java.io.File
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.EmptyCallHandler
import ru.pelraro.logic.share.MailFileProvider
import ru.pelraro.ui.MailFileBrowserActivity
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.CastUtils

// Views of fines_photo_fragment by id, looked up on each access (in place of kotlinx.android.synthetic).
private val androidx.fragment.app.Fragment.image get() = ru.pelraro.ui.fragments.view.ImageTransformerView::class.java.cast(view?.findViewById(R.id.image))
/**
 * Like image above, this looks the view up again on each access, so it only works while the
 * fragment's view exists.
 */
private val androidx.fragment.app.Fragment.progress get() = android.view.View::class.java.cast(view?.findViewById(R.id.progress))

@LogConfig(logLevel = Level.D, logTag = "ImageViewerFragment")
class ImageViewerFragment : AbstractAccessFragment(),
    ImageViewerFragmentPresenter.View {

    // Set only in onCreate, and only when a context is available; the later methods use it without
    // a check.
    private lateinit var presenter: ImageViewerFragmentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val savingPhotoDelegate = SavingPhotoDelegateImpl(this)
        val imageLoader = ImageViewerLoaderImpl()
        context?.let { ctx ->
            presenter = ImageViewerFragmentPresenterImpl(view = this,
                    savingPhotoDelegate = savingPhotoDelegate,
                    imageLoader = imageLoader,
                    context = ctx)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated with a null parent, so it is not attached here and the root's
        // layout params are not resolved against the container.
        return inflater.inflate(R.layout.fines_photo_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL is put there by newInstance; a fragment created without it fails here.
        val url = arguments?.getString(URL_EXTRA)
                  ?: throw IllegalArgumentException("You have to pass URL extra!")

        // The result arrives later through showImage or showError.
        presenter.loadImage(url)
    }

    override fun onDestroyView() {
        // Stops the pending load before the view that showImage writes into is torn down.
        presenter.cancelLoad()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The hosting activity must implement ToolbarManagerResolver, as ImageViewerActivity does;
        // the menu layout comes from its toolbar configuration.
        val menuResolver = CastUtils.checkedCastTo(activity, ToolbarManagerResolver::class.java)
        val manager = menuResolver!!.toolbarManager
        val configuration = manager.configuration
        inflater.inflate(configuration.finesPhotoMenu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save-as goes through a permission check and a folder picker, while save and share act at
        // once; every handled id returns true.
        when (item.itemId) {
            R.id.toolbar_action_save_as -> presenter.openInBrowser()
            R.id.toolbar_action_share -> presenter.sharePhoto()
            R.id.toolbar_action_save_photo -> presenter.savePhoto()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun showImage(drawable: Drawable) {
        // The presenter posts results from its loader callbacks, so they can arrive after the
        // fragment is no longer added; they are ignored then.
        if (isAdded) {
            showContent()
            image.setDrawable(drawable)
        }
    }

    override fun requestOpenBrowser() {
        // Going through the accessor component means launchFolderPicker runs only from
        // OpenBrowserActivityEvent.access, after the write-storage permission check.
        accessorComponent.postEvent(OpenBrowserActivityEvent(this))
    }

    override fun showShareChooser(image: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, MailFileProvider.getUri(context, image))
        intent.type = "image/*"
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }

    override fun showError(@StringRes messageRes: Int) {
        if (isAdded) {
            showContent()
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
        }
    }

    // Used on both success and error, so the progress view is hidden in either case.
    private fun showContent() {
        progress.visibility = View.GONE
        image.visibility = View.VISIBLE
    }

    private fun launchFolderPicker() {
        val intent = Intent(activity, MailFileBrowserActivity::class.java)
        // The browser is asked to pick a folder only; its answer comes back to onRequestResult
        // under SAVE_ATTACHMENT.
        intent.putExtra("extra_only_folder", true)
        startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT)
        activity?.overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity)
    }

    override fun onRequestResult(code: RequestCode?, resultCode: Int, intent: Intent?) {
        super.onRequestResult(code, resultCode, intent)
        // Only the folder-picker request is handled here, and a cancelled picker does nothing.
        if (code === RequestCode.SAVE_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen folder path arrives as the EXT_FOLDER_FOR_SAVE extra.
                val saveFolder = intent?.getStringExtra("EXT_FOLDER_FOR_SAVE")
                presenter.savePhotoTo(File(saveFolder))
            }
        }
    }

    // Run by the accessor component once the base class's write-storage check passes; it keeps the
    // fragment as owner, which may be null by the time it runs.
    private class OpenBrowserActivityEvent(owner: ImageViewerFragment) :
        WriteExternalStoragePermissionCheckEvent<ImageViewerFragment, EmptyCallHandler>(owner) {

        /**
         * No callback is needed after access, so the handler is empty.
         */
        override fun getCallHandler(owner: ImageViewerFragment) = EmptyCallHandler()

        @Throws(AccessibilityException::class)
        override fun access(handler: AccessCallBackHolder) {
            // The base permission check runs first and may throw AccessibilityException before the
            // picker opens.
            super.access(handler)
            owner?.launchFolderPicker()
            // Marks the event done once the picker has been launched.
            onEventComplete()
        }

        companion object {

            private const val serialVersionUID = 3173827214853699163L
        }
    }

    companion object {

        private const val URL_EXTRA = "url_extra"

        /**
         * The only place the URL argument is set; fragment arguments are kept across fragment
         * recreation.
         */
        fun newInstance(url: String): ImageViewerFragment {
            val fragment = ImageViewerFragment()
            val arguments = Bundle()
            arguments.putString(URL_EXTRA, url)
            fragment.arguments = arguments
            return fragment
        }
    }
}
