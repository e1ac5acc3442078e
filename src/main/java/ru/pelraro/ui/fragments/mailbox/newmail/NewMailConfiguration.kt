package ru.pelraro.ui.fragments.mailbox.newmail

import androidx.annotation.LayoutRes

/**
 * Layouts of the new mail screens in the current design.
 */
interface NewMailConfiguration {

    /**
     * The layout of the screen writing a new mail.
     */
    @get:LayoutRes
    val editLayout: Int

    /**
     * The layout of the screens that answer a mail and show it under the answer.
     */
    @get:LayoutRes
    val replyHeaderLayout: Int
}
