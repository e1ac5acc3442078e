/*
 * Supplies a fixed drawable resource id for each quick action, taken from the contrast-styled icon
 * set. LeelooQuickActionIcons fills the same contract with dark icons, so callers pick a look by
 * choosing the implementation.
 */
package ru.pelraro.ui.fragments.adapter

import com.my.mail.R

class DefaultQuickActionIcons : QuickActionIcons {
    override val flagIcon: Int
        get() = R.drawable.ic_action_flag_contrast

    override val readIcon: Int
        get() = R.drawable.ic_action_read_contrast

    override val moveIcon: Int
        get() = R.drawable.ic_action_move_contrast

    override val spamIcon: Int
        get() = R.drawable.ic_action_spam_contrast

    override val unspamIcon: Int
        get() = R.drawable.ic_action_unspam_contrast

    override val deleteIcon: Int
        get() = R.drawable.ic_action_delete_contrast

    override val archiveIcon: Int
        get() = R.drawable.ic_action_archive_contrast
}
