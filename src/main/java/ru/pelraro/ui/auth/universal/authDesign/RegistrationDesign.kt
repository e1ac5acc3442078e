package ru.pelraro.ui.auth.universal.authDesign

import androidx.annotation.LayoutRes

/**
 * A registration flow of five screens, each given by a layout resource.
 */
interface RegistrationDesign {
    /**
     * Sets the design's theme; called before the activity builds its views.
     */
    fun applyTheme()

    /**
     * Sets up the screen background; called once the activity's views exist.
     */
    fun setupBackground()

    @get:LayoutRes
    val libverifyLayoutRes: Int

    @get:LayoutRes
    val switcherLayoutRes: Int

    @get:LayoutRes
    val createAccountLayoutRes: Int

    @get:LayoutRes
    val confirmPhoneLayoutRes: Int

    @get:LayoutRes
    val confirmQuestionLayoutRes: Int
}
