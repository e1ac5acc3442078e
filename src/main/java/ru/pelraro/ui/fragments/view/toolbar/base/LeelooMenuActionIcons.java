/*
 * Supplies drawable resource ids for the mail action icons of the Leeloo design, using the
 * ic_dark_action_ variants. LeelooToolbarConfiguration.getActionIcons returns it in place of
 * BaseMenuActionIcons.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import com.my.mail.R;

public class LeelooMenuActionIcons implements MenuActionIcons {

    @Override
    public int getReadIcon() {
        return R.drawable.ic_dark_action_read;
    }

    @Override
    public int getArchiveIcon() {
        return R.drawable.ic_dark_action_archive;
    }

    @Override
    public int getDeleteIcon() {
        return R.drawable.ic_dark_action_delete;
    }

    @Override
    public int getMoveIcon() {
        return R.drawable.ic_dark_action_move;
    }

    @Override
    public int getSpamIcon() {
        return R.drawable.ic_dark_action_spam;
    }

    @Override
    public int getFlagIcon() {
        return R.drawable.ic_dark_action_flag;
    }
}
