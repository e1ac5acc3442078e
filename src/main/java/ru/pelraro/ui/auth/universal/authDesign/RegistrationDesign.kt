package ru.pelraro.ui.auth.universal.authDesign

import androidx.annotation.LayoutRes

/**
 * A registration flow of five screens, each given by a layout resource.
 */
interface RegistrationDesign {
    fun initialize()
    fun reset()

    @LayoutRes
    fun getFirstLayoutRes(): Int

    @LayoutRes
    fun getSecondLayoutRes(): Int

    @LayoutRes
    fun getThirdLayoutRes(): Int

    @LayoutRes
    fun getFourthLayoutRes(): Int

    @LayoutRes
    fun getFifthLayoutRes(): Int
}
