/*
 * Supplies the standard layout resources for the mail editor and its reply header.
 */
package ru.pelraro.ui.fragments.mailbox.newmail

import com.my.mail.R

class DefaultNewMailConfiguration : NewMailConfiguration {

    override val editLayout: Int
        get() = R.layout.mailedit

    override val replyHeaderLayout: Int
        get() = R.layout.reply_header
}
