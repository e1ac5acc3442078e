/*
 * Shows a non-cancelable error dialog about missing profiles. Its Continue button calls back into
 * the hosting activity and its Cancel button finishes that activity. The host must implement
 * Callback, and onAttach checks this before onCreateDialog can wire the buttons. The view cache is
 * cleared whenever the fragment's view is destroyed.
 */
package ru.pelraro.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import androidx.fragment.app.DialogFragment
import com.my.mail.R
import ru.pelraro.uikit.dialog.AlertDialog
import ru.pelraro.utils.ColorUtil

class ErrorInAccountsDialog : DialogFragment() {

    private var viewCache: HashMap<*, *>? = null
    private lateinit var callback: Callback

    /**
     * Implemented by the host activity; onContinue runs when the user presses the positive button.
     */
    interface Callback {
        fun onContinue()
    }

    init {
        // Back presses and outside touches can't dismiss the dialog, so the user has to pick one
        // of the two buttons.
        isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Failing here ensures the lateinit callback is always set before any button click reads
        // it.
        if (context !is Callback) throw IllegalStateException("Activity must implement callback interface!")
        callback = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.error))

        // The link color as a hex string is passed as a format argument to
        // error_no_profiles_message, and the result is then parsed as HTML.
        val textColor = ColorUtil.getHexColor(
            activity!!,
            R.color.color_link
        )
        val message = getString(R.string.error_no_profiles_message, textColor)
        builder.setMessage(fromHtml(message))
        builder.setPositiveButton(getString(R.string.dialog_continue),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        callback.onContinue()
                    }
                })
        builder.setNegativeButton(getString(R.string.cancel),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        activity?.finish()
                    }
                })
        val dialog = builder.create()
        // DialogFragment must return a platform Dialog, which is taken from the uikit
        // AlertDialog's dialog property.
        return dialog.dialog
    }

    /**
     * API 24 and above use the overload with a flags argument, where 0 is legacy mode; older
     * versions only offer the single-argument form.
     */
    private fun fromHtml(message: String): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(message, 0)
    else
        Html.fromHtml(message)

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
