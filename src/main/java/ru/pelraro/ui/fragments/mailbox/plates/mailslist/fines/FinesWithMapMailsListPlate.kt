/*
 * Shows a fines plate in the mail list whose preview is a map image, and opens a geo link when the
 * map is tapped. On bind, the preview and placeholder icon are shown first, the view is measured,
 * and the presenter builds the map url from the image's measured size. The image is then fetched
 * through the image loader for the current login. A tap goes to the presenter, which calls back
 * openGeoUrl. If no app can open the link, the error goes to both AppReporter and the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.BasePaymentsPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegate
import ru.pelraro.util.reporter.AppReporter
import ru.pelraro.utils.Locator

/**
 * Appended to the fines skin to make this plate's meta tag.
 */
private const val SKIN_NAME = "with_map"

class FinesWithMapMailsListPlate(context: Context) : AbstractFinesMailsListPlate(context), FinesPlateWithMapPresenter.View {

    /**
     * Created from PresenterFactory while the plate is constructed, and passed this plate as its
     * View.
     */
    val presenter: FinesPlateWithMapPresenter = createPresenter()

    override val basePresenter: BasePaymentsPlatePresenter<FinesViewModel>
        get() = presenter

    override fun bindPlateView(root: View, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        // The preview is shown before any image arrives, and shown again once the map bitmap
        // loads.
        showPreview(root)
        setPlaceholderIcon(root, presenter.getTransactionInfo())
        showPreviewImage(root)
        // Measure first so the map image size is known when building its url
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        loadMap(root, getMapUrl(root))
    }

    private fun getMapUrl(view: View): String {
        // Uses measuredWidth/measuredHeight, which the measure call in bindPlateView fills in, so
        // that url is built for the measured size.
        val mapView: ImageView = view.findViewById(R.id.preview_image)
        return presenter.buildMapUrl(mapView.measuredWidth, mapView.measuredHeight)
    }

    private fun loadMap(view: View, url: String) {
        // With no current login, nothing is loaded and no click listener is set, so the map stays
        // as the placeholder.
        val login = CommonDataManager.from(context).currentLogin ?: return
        val mapView: ImageView = view.findViewById(R.id.preview_image)
        val loader = Locator.locate(context, ImageLoaderRepository::class.java).getImageLoader(login)
        loader.loadSticker(url, object : BaseBitmapDownloadedCallback(mapView) {
            override fun onBitmapLoaded(wrapper: BitmapDrawableWrapper?) {
                super.onBitmapLoaded(wrapper)
                showPreview(view)
            }
        }, mapView.width, mapView.height, context)
        // The geo url is built once at bind time, so later taps reuse it.
        val geoUrl = presenter.buildGeoUrl()
        mapView.setOnClickListener { presenter.onMapClicked(geoUrl) }
    }

    override fun openGeoUrl(geoUrl: String) {
        val uri = Uri.parse(geoUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val error = context.getString(R.string.no_app_to_open_link, uri.scheme)
            AppReporter.getInstance(context).createBuilder().setMessage(error).send()
            presenter.reportMapOpeningError()
        }
    }

    /**
     * Ignores meta: the tag is always the FINES_VIEW skin plus "_with_map", e.g. skin "x" gives
     * "x_with_map".
     */
    override fun getMetaTag(meta: MailPaymentsMeta): String = "${PayFromLetterPlate.FINES_VIEW.skin}_$SKIN_NAME"

    private fun createPresenter(): FinesPlateWithMapPresenter =
            Locator.from(context).locate(PresenterFactory::class.java).createFinesPlateWithMapPresenter(this, context)
}
