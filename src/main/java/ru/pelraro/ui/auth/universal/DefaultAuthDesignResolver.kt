/*
 * Design used when the Leeloo feature is off. It uses the round-icon universal window theme and
 * shows login and password errors in plain text views found under the root view.
 */
package ru.pelraro.ui.auth.universal

import android.view.View
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.auth.DefaultErrorDelegate
import ru.pelraro.auth.ErrorDelegate
import ru.pelraro.ui.auth.TwoStepAuthPresenter

class DefaultAuthDesignResolver: AuthDesignResolver {

    override fun getTheme(): TwoStepAuthPresenter.View.Theme {
        return TwoStepAuthPresenter.View.Theme.UNIVERSAL_WINDOW_ROUND_ICONS
    }

    override fun createLoginErrorDelegate(rootView: View): ErrorDelegate {
        // A missing view, or one that is not a TextView, makes this cast throw; the login step
        // uses error_login_first_step while the password step uses error_login.
        return DefaultErrorDelegate(rootView.findViewById<View>(R.id.error_login_first_step) as TextView)
    }

    override fun createPasswordErrorDelegate(rootView: View): ErrorDelegate {
        return DefaultErrorDelegate(rootView.findViewById<View>(R.id.error_login) as TextView)
    }

    override fun isUniversalWindow(): Boolean {
        return true
    }

}
