/*
 * Supplies drawable resource ids for the mail action icons of the non-Leeloo design, one fixed
 * ic_action_ drawable per action. LeelooMenuActionIcons is the dark counterpart.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

import com.my.mail.R;

public class BaseMenuActionIcons implements MenuActionIcons {

    @Override
    public int getReadIcon() {
        return R.drawable.ic_action_read;
    }

    @Override
    public int getArchiveIcon() {
        return R.drawable.ic_action_archive;
    }

    @Override
    public int getDeleteIcon() {
        return R.drawable.ic_action_delete;
    }

    @Override
    public int getMoveIcon() {
        return R.drawable.ic_action_move;
    }

    @Override
    public int getSpamIcon() {
        return R.drawable.ic_action_spam;
    }

    @Override
    public int getFlagIcon() {
        return R.drawable.ic_action_flag;
    }
}
