/*
 * Declares how a screen hands itself to the promo logic: MailView exposes its context, view
 * lookup, merchant id, fragment manager and a check on whether a promo may show, and create builds
 * the default implementation.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager

interface DialogPromoManager {
    fun onViewReady(mailView: MailView)

    interface MailView {
        val context: Context
        fun findViewById(@IdRes viewId: Int): View?
        val merchantId: String?
        fun canShowPromo(): Boolean
        val promoFragmentManager: FragmentManager?
    }

    companion object {
        fun create(context: Context): DialogPromoManagerImpl {
            return DialogPromoManagerImpl(context)
        }
    }
}
