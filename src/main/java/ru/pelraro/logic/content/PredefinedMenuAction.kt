/*
 * Lists the fixed bulk actions a mailbox menu offers. Each constant pairs a title string resource
 * with an icon taken from a MenuActionIcons instance, so the icon set can vary while the titles
 * stay fixed.
 */
package ru.pelraro.logic.content

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.my.mail.R

import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.view.toolbar.base.MenuActionIcons

enum class PredefinedMenuAction(@StringRes private val titleResId: Int) {
    READ(R.string.mapp_mark_all_read) {
        @DrawableRes
        override fun getIconResId(menuActionIcons: MenuActionIcons) = menuActionIcons.getReadIcon()
    },
    ARCHIVE(R.string.archive) {
        @DrawableRes
        override fun getIconResId(menuActionIcons: MenuActionIcons) = menuActionIcons.getArchiveIcon()
    },
    DELETE(R.string.delete) {
        @DrawableRes
        override fun getIconResId(menuActionIcons: MenuActionIcons) = menuActionIcons.getDeleteIcon()
    },
    MOVE(R.string.action_move_to_folder) {
        @DrawableRes
        override fun getIconResId(menuActionIcons: MenuActionIcons) = menuActionIcons.getMoveIcon()
    },
    SPAM(R.string.mapp_mark_as_spam) {
        @DrawableRes
        override fun getIconResId(menuActionIcons: MenuActionIcons) = menuActionIcons.getSpamIcon()
    },
    FLAG(R.string.mapp_mark_all_flagged) {
        @DrawableRes
        override fun getIconResId(menuActionIcons: MenuActionIcons) = menuActionIcons.getFlagIcon()
    };

    /**
     * Each constant overrides this to call its own getter on the given icon source.
     */
    @DrawableRes
    abstract fun getIconResId(menuActionIcons: MenuActionIcons): Int

    /**
     * Built once per constant and keyed by the constant's name, so renaming a constant changes the
     * identifier passed to ActionMenu.Action.
     */
    val action = ActionMenu.Action(name, titleResId)
}
