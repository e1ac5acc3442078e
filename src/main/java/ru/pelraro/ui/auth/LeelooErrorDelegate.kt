/*
 * Shows and clears error messages on an optional text input layout. A null layout turns both calls
 * into no-ops.
 */
package ru.pelraro.ui.auth

import com.google.android.material.textfield.TextInputLayout
import ru.pelraro.auth.ErrorDelegate

class LeelooErrorDelegate(private val textInputLayout: TextInputLayout?) : ErrorDelegate {

    override fun onErrorMessage(message: String?) {
        textInputLayout?.run {
            // Error display is enabled before the message is set, so the message appears.
            isErrorEnabled = true
            error = message
        }
    }

    override fun onError() {
        textInputLayout?.run {
            // The text is cleared first, then error display is turned off.
            error = null
            isErrorEnabled = false
        }
    }
}
