/*
 * Design chosen by the factory when the Leeloo feature is enabled. It uses the Leeloo universal
 * window theme and shows login and password errors through text input layouts rather than plain
 * text views.
 */
package ru.pelraro.ui.auth.universal

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.my.mail.R
import ru.pelraro.auth.ErrorDelegate
import ru.pelraro.ui.auth.LeelooErrorDelegate
import ru.pelraro.ui.auth.TwoStepAuthPresenter

class LeelooAuthDesignResolver : AuthDesignResolver {

    override fun getTheme(): TwoStepAuthPresenter.View.Theme {
        return TwoStepAuthPresenter.View.Theme.LEELOO_UNIVERSAL_WINDOW
    }

    override fun createLoginErrorDelegate(rootView: View): ErrorDelegate {
        return LeelooErrorDelegate(rootView.findViewById<TextInputLayout>(R.id.error_login_input))
    }

    override fun createPasswordErrorDelegate(rootView: View): ErrorDelegate {
        return LeelooErrorDelegate(rootView.findViewById<TextInputLayout>(R.id.error_password_input))
    }

    /**
     * Returns false where the default design returns true, so this flag alone tells the two
     * designs apart for callers that branch on it.
     */
    override fun isUniversalWindow(): Boolean {
        return false
    }
    
}
