/*
 * Builds the entries of the account options menu. Each entry pairs the given command with a round
 * drawable icon and a label string resolved from the held context. Labels are resolved when the
 * entry is created, so they reflect the locale at that time.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import com.my.mail.R;

public class LeelooOptionItemInfoFactory implements OptionItemInfoFactory {

    private final Context context;

    public LeelooOptionItemInfoFactory(Context context) {
        this.context = context;
    }

    @Override
    public OptionsAdapter.OptionItemInfo createBonusItem(Runnable command) {

        // Bonus and bonus-program entries share the ic_bonus_round icon and differ only in their
        // label.
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_bonus_round, context.getString(R.string.contactlistmenu_bonus));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createCloudItem(Runnable command) {

        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_cloud_round, context.getString(R.string.contactlistmenu_cloud));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createQuitItem(Runnable command) {

        // LeelooSignOutOptionSection compares an item's label with this contactlistmenu_quit
        // string to decide whether to tag its view as the exit button.
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_sign_out, context.getString(R.string.contactlistmenu_quit));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createFeedbackItem(Runnable command) {

        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_feedback_round, context.getString(R.string.contactlistmenu_feedback));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createSecurityItem(Runnable command) {
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_security_round, context.getString(R.string.security));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createSettingsItem(Runnable command) {
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_settings_round, context.getString(R.string.settings_title));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createPaymentsItem(Runnable command) {
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_payments_round, context.getString(R.string.payments));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createDocumentsItem(Runnable command) {
        // The documents entry uses the ic_fines_round icon, and the subscriptions entry below uses
        // ic_cleanmaster_round.
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_fines_round, context.getString(R.string.my_documents));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createBonusProgramItem(Runnable command) {
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_bonus_round, context.getString(R.string.mail_ru_bonus));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createCalendarItem(Runnable command) {
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_calendar_round, context.getString(R.string.calendar));
    }

    @Override
    public OptionsAdapter.OptionItemInfo createSubscriptionsItem(Runnable command) {
        return new OptionsAdapter.OptionItemInfo(command,
                R.drawable.ic_cleanmaster_round, context.getString(R.string.mapp_set_manage_subscriptions));
    }
}
