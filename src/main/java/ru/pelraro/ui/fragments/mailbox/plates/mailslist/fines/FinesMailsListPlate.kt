/*
 * Implements the plain fines plate: it shows the icon area with a transaction icon and tags its
 * meta with the FINES_VIEW skin. Its presenter comes from the PresenterFactory found through
 * Locator, and the plate passes itself in as the View. That same instance serves as basePresenter,
 * so availability, conversion and pay taps all go to it.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.my.mail.R
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.BasePaymentsPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.MailsListPlatesDelegate
import ru.pelraro.utils.Locator

class FinesMailsListPlate(context: Context) :
        AbstractFinesMailsListPlate(context) {

    /**
     * basePresenter returns this instance, so it is built exactly once per plate.
     */
    val presenter = createPresenter()

    override val basePresenter: BasePaymentsPlatePresenter<FinesViewModel>
        get() = presenter

    override fun bindPlateView(root: View, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        setupIconContainer(root)
        showIconsGroup(root)
        bindTransactionIcon(root, delegate)
    }

    /**
     * The delegate's info wins when present and its drawable loads. It is tinted and set, then
     * delegate.reset() is called. Otherwise the presenter's transaction info is used. If neither
     * gives a drawable, the ImageView keeps whatever it showed before.
     */
    private fun bindTransactionIcon(view: View, delegate: MailsListPlatesDelegate.TransactionIconDelegate) {
        val imageView = view.findViewById<ImageView>(R.id.transaction_icon)
        val iconInfo = delegate.getTransactionInfo()
        if (iconInfo != null) {
            val icon = context.getDrawable(iconInfo.iconRes)
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(context, iconInfo.colorRes))
                imageView.setImageDrawable(icon)
                delegate.reset()
                return
            }
            //TODO fail safe?
        }
        val viewModel = presenter.getTransactionInfo()
        if (viewModel != null) {
            val icon = context.getDrawable(viewModel.iconRes)
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(context, viewModel.colorRes))
                imageView.setImageDrawable(icon)
            }
        }
    }

    /**
     * Ignores the meta argument and always returns the FINES_VIEW skin.
     */
    override fun getMetaTag(meta: MailPaymentsMeta): String = PayFromLetterPlate.FINES_VIEW.skin

    private fun createPresenter(): FinesPlatePresenter {
        return Locator.from(context)
                .locate(PresenterFactory::class.java)
                .createFinesPlatePresenter(this, context)
    }
}
