/*
 * Supplies the Leeloo layout resources for the mail editor and its reply header.
 */
package ru.pelraro.ui.fragments.mailbox.newmail

import com.my.mail.R

class LeelooNewMailConfiguration : NewMailConfiguration {

    override val editLayout: Int
        get() = R.layout.leeloo_mailedit

    override val replyHeaderLayout: Int
        get() = R.layout.leeloo_reply_header
}
