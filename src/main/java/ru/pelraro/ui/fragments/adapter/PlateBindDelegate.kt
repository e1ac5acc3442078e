/*
 * Binds a PlateViewModel onto the views of a PlateHolder. bind fills the enable, cancel and close
 * buttons, then the description and title text, then the image, in that order. Button clicks run
 * the model button's action with the presenter given to the constructor, and a null model button
 * hides its view and clears its listener. The model's imageInfo picks the image source: a URL, an
 * avatar loader or a ready drawable. URL images get token and email query parameters only when the
 * trusted URL matcher accepts the URL. Subclasses may override bindImage and getDefaultGravity.
 */
package ru.pelraro.ui.fragments.adapter

import android.accounts.Account
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.my.mail.R

import ru.pelraro.auth.Authenticator
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.view.ScalableRoundDrawable
import ru.pelraro.ui.presentation.PlatePresenter
import ru.pelraro.ui.presentation.PlatePresenter.PlateViewModel
import ru.pelraro.util.TrustedUrlsMatcher
import ru.pelraro.utils.Locator
import ru.pelraro.utils.UriUtils

abstract class PlateBindDelegate(private val presenter: PlatePresenter) {

    /**
     * Buttons are always either shown with a new listener or hidden with the listener cleared, so
     * a reused holder keeps no click handler from an earlier plate. Text and image views are left
     * as they were when their model part is null or imageInfo matches no case.
     */
    fun bind(context: Context, plateHolder: PlateHolder, plate: PlateViewModel) {
        val type = plate.caption
        // The caption is stored as a tag on the enable button under plate_type_tag_key, and can be
        // read back with getTag and the same key.
        setPlateTypeTag(type, plateHolder.enableButton)
        bindPlateButton(context, plate.primaryButton, plateHolder.enableButton)
        bindPlateButton(context, plate.secondaryButton, plateHolder.cancelButton)
        // The close button only gets visibility and a click action, with no text or background
        // styling, and may be missing from the layout.
        bindButtonOrHide(plate.closeButton, plateHolder.closeButton)
        bindText(plateHolder.plateText, plate.descriptionText)
        bindText(plateHolder.plateTitle, plate.titleText)
        bindImage(plateHolder.plateImage, plate)
    }

    private fun setPlateTypeTag(type: String, button: Button) {
        button.setTag(R.id.plate_type_tag_key, type)
    }

    open fun bindImage(image: ImageView, plate: PlateViewModel) {
        // Any other imageInfo value leaves the image view unchanged, so a reused view can still
        // show an earlier image.
        when (plate.imageInfo) {
            PlatePresenter.ImageInfo.URL -> loadImageUrl(image, plate.imageUrl)
            PlatePresenter.ImageInfo.AVATAR -> loadAvatar(image, plate.avatarText)
            PlatePresenter.ImageInfo.DRAWABLE -> image.setImageDrawable(plate.icon)
            else -> Unit
        }
    }

    private fun loadImageUrl(image: ImageView, imageUrl: String?) {
        val context = image.context.applicationContext
        val dataManager = CommonDataManager.from(context)
        val login = dataManager.currentLogin
        // Images are only loaded while an account is logged in
        if (login != null) {
            // For a trusted URL the result is the URL with token and email parameters merged into
            // its query; otherwise imageUrl comes back unchanged.
            val url = TrustedUrlExtraParamProvider(context).buildTrustedUrl(login, imageUrl)
            val imageLoaderRepository: ImageLoaderRepository =
                Locator.locate(context, ImageLoaderRepository::class.java)
            val imageLoader = imageLoaderRepository.getImageLoader(login)
            // The view's current width and height are passed as the target size; before layout
            // both are zero.
            imageLoader.loadBitmapByUrl(url, BaseBitmapDownloadedCallback(image), image.width, image.height, context)
        }
    }

    private fun loadAvatar(image: ImageView, avatarText: String?) {
        // CENTER shows the avatar centered without scaling it to the view.
        image.scaleType = ImageView.ScaleType.CENTER
        val loaderRepository = Locator.locate(image.context, ImageLoaderRepository::class.java)
        // The parsed email picks the loader and the parsed name is passed on to loadAvatar.
        val parsedAddress = ParsedAddress(avatarText)
        val imageLoader = loaderRepository.getSafeAvatarLoader(parsedAddress.email)
        imageLoader.loadAvatar(image, parsedAddress.name, image.context, object : BaseBitmapDownloadedCallback.Mapper {
            fun toAvatarDrawable(bitmapDrawableWrapper: BitmapDrawableWrapper): ScalableRoundDrawable {
                val bitmap = bitmapDrawableWrapper.bitmap
                // The radius is half of the width, rounded down
                val radius = (bitmapDrawableWrapper.bitmap.width / 2).toFloat()
                val drawable = ScalableRoundDrawable(bitmap, radius)
                // Bounds are a square of avatar_plate_size pixels whatever the bitmap size, while
                // the radius still comes from the bitmap, so a 120 px wide bitmap gets radius 60.
                val size = image.resources.getDimensionPixelSize(R.dimen.avatar_plate_size)
                drawable.setBounds(0, 0, size, size)
                return drawable
            }

            // map turns each downloaded bitmap wrapper into the round drawable built above.
            override fun map(drawableWrapper: BitmapDrawableWrapper): Drawable =
                    toAvatarDrawable(drawableWrapper)
        })
    }

    /**
     * Used for the enable and cancel buttons: a non-null model button makes the view visible,
     * wires its action and restyles its text and background, and a null one hides it.
     */
    private fun bindPlateButton(context: Context, button: PlateViewModel.Button?, view: Button) {
        if (button != null) {
            showButtonAction(button, view)
            bindButton(context, view, button)
        } else {
            hideView(view)
        }
    }

    private fun bindButtonOrHide(button: PlateViewModel.Button?, view: View?) {
        if (button != null) {
            showButtonAction(button, view)
        } else {
            hideView(view)
        }
    }

    /**
     * The listener captures this model button, so rebinding replaces it with the new plate's
     * action.
     */
    private fun showButtonAction(button: PlateViewModel.Button, view: View?) {
        view?.visibility = View.VISIBLE
        view?.setOnClickListener {
            button.action.execute(presenter)
        }
    }

    /**
     * GONE takes the view out of layout, so it leaves no empty space.
     */
    private fun hideView(view: View?) {
        view?.setOnClickListener(null)
        view?.visibility = View.GONE
    }

    private fun bindButton(context: Context, button: Button, buttonInfo: PlateViewModel.Button) {
        button.text = buttonInfo.text
        // The color changes only when the model gives one, so a reused button keeps its previous
        // color if the new plate has none.
        if (buttonInfo.textColor != null) {
            button.setTextColor(buttonInfo.textColor!!)
        }

        // mutate gives this drawable its own state, so the color set below does not spread to
        // other drawables loaded from the same resource.
        val bg = context.resources.getDrawable(R.drawable.custom_plate_button_bg)
        bg.mutate()

        // Only ShapeDrawable and GradientDrawable backgrounds are recolored; any other drawable
        // type keeps the resource's color.
        buttonInfo.backgroundColor?.let { bgColor ->
            when (bg) {
                is ShapeDrawable -> bg.paint.color = bgColor
                is GradientDrawable -> bg.setColor(bgColor)
            }
        }
        // The colored background is the bottom layer, and selectable_item_bg_border is drawn over
        // it.
        val drawable = LayerDrawable(arrayOf(bg, context.resources.getDrawable(R.drawable.selectable_item_bg_border, context.theme)))
        button.background = drawable
    }

    private fun bindText(view: TextView?, text: PlateViewModel.Text?) {
        // If either the view or the text model is null, the view is left as it was.
        if (view != null && text != null) {
            val txt = text.text
            // Non-empty text is parsed as HTML; null or empty text falls back to the plain
            // description.
            if (!TextUtils.isEmpty(txt)) {
                // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.text = Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    view.text = Html.fromHtml(txt)
                }
            } else {
                view.text = text.description
            }
            if (text.textColor != null) {
                view.setTextColor(text.textColor!!)
            }
            if (text.textSize != null) {
                // setTextSize with a float uses sp units.
                view.textSize = text.textSize!!.toFloat()
            }
            val alignment = text.alignment
            val defaultGravity = getDefaultGravity(view.context)
            // Without an alignment the view uses getDefaultGravity, which is Gravity.CENTER unless
            // a subclass overrides it.
            val gravity = alignment?.toGravity() ?: defaultGravity
            view.gravity = gravity
        }
    }

    /**
     * CENTER maps to horizontal centering only, while the default gravity also centers vertically.
     */
    private fun PlateViewModel.Alignment.toGravity(): Int = when (this) {
        PlateViewModel.Alignment.LEFT -> Gravity.LEFT
        PlateViewModel.Alignment.RIGHT -> Gravity.RIGHT
        PlateViewModel.Alignment.CENTER -> Gravity.CENTER_HORIZONTAL
    }

    open fun getDefaultGravity(context: Context): Int = Gravity.CENTER

    // Adds the account's token and e-mail to URLs that are trusted
    private class TrustedUrlExtraParamProvider(private val context: Context) {
        /**
         * Parameters are built on an empty Uri.Builder and merged into the parsed URL by
         * UriUtils.mergeQueryParams.
         */
        fun buildTrustedUrl(login: String, urlString: String?): String? {
            var url = urlString
            val builder = Uri.Builder()
            if (isTrustedUrl(url)) {
                builder.appendQueryParameter("token", getAuthToken(login))
                builder.appendQueryParameter("email", login)
                val uri = Uri.parse(url)
                url = UriUtils.mergeQueryParams(uri, builder.build()).toString()
            }
            return url
        }

        fun getAuthToken(login: String): String {
            val account = Account(login, "com.my.mail")
            return Authenticator.getAccountManagerWrapper(context).peekAuthToken(account, "ru.pelraro.mpop.token")
        }

        /**
         * A URL counts as trusted when the matcher returns any non-null match.
         */
        fun isTrustedUrl(url: String?): Boolean =
                TrustedUrlsMatcher(context).matchTrustedUrl(url) != null
    }

    /**
     * Views are looked up once, when the holder is built; closeButton and plateTitle are nullable
     * because the layout may lack them.
     */
    open class BasePlateHolder(val itemView: View) : PlateHolder {

        override val closeButton: View? = itemView.findViewById<View>(R.id.close_button)
        override val enableButton: Button = itemView.findViewById<Button>(R.id.enable_button)
        override val cancelButton: Button = itemView.findViewById<Button>(R.id.cancel_btn)
        override val plateImage: ImageView = itemView.findViewById<ImageView>(R.id.plate_image)
        override val plateText: TextView = itemView.findViewById<TextView>(R.id.plate_text)
        override val plateTitle: TextView? = itemView.findViewById<TextView>(R.id.plate_title)
    }

}
