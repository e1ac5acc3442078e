/*
 * Supplies a fixed drawable resource id for each quick action from the dark icon set. It fills the
 * same QuickActionIcons contract as the contrast-styled default, so either can be swapped in.
 */
package ru.pelraro.ui.fragments.adapter

import com.my.mail.R

class LeelooQuickActionIcons : QuickActionIcons {
    override val flagIcon: Int
        get() = R.drawable.ic_dark_action_flag

    override val readIcon: Int
        get() = R.drawable.ic_dark_action_read

    override val moveIcon: Int
        get() = R.drawable.ic_dark_action_move

    override val spamIcon: Int
        get() = R.drawable.ic_dark_action_spam

    override val unspamIcon: Int
        get() = R.drawable.ic_dark_action_unspam

    override val deleteIcon: Int
        get() = R.drawable.ic_dark_action_delete

    override val archiveIcon: Int
        get() = R.drawable.ic_dark_action_archive
}
