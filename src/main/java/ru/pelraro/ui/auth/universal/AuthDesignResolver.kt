/*
 * Contract for an auth screen design: the presenter theme, a universal-window flag, and error
 * delegates built from a root view.
 */
package ru.pelraro.ui.auth.universal

import android.view.View
import ru.pelraro.auth.ErrorDelegate
import ru.pelraro.ui.auth.TwoStepAuthPresenter

interface AuthDesignResolver {

    fun getTheme(): TwoStepAuthPresenter.View.Theme

    fun isUniversalWindow(): Boolean

    fun createLoginErrorDelegate(rootView: View) : ErrorDelegate

    fun createPasswordErrorDelegate(rootView: View) : ErrorDelegate

}
