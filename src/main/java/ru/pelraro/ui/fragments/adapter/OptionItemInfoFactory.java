/*
 * Declares one factory method per options menu entry; each takes the Runnable to run for that
 * entry and returns an OptionsAdapter.OptionItemInfo. OptionItemInfoFactoryCreator picks which
 * implementation a caller gets.
 */
package ru.pelraro.ui.fragments.adapter;

public interface OptionItemInfoFactory {
    OptionsAdapter.OptionItemInfo createBonusItem(Runnable action);

    OptionsAdapter.OptionItemInfo createCloudItem(Runnable action);

    OptionsAdapter.OptionItemInfo createQuitItem(Runnable action);

    OptionsAdapter.OptionItemInfo createFeedbackItem(Runnable action);

    OptionsAdapter.OptionItemInfo createSecurityItem(Runnable action);

    OptionsAdapter.OptionItemInfo createSettingsItem(Runnable action);

    OptionsAdapter.OptionItemInfo createPaymentsItem(Runnable action);

    OptionsAdapter.OptionItemInfo createDocumentsItem(Runnable action);

    OptionsAdapter.OptionItemInfo createBonusProgramItem(Runnable action);

    OptionsAdapter.OptionItemInfo createCalendarItem(Runnable action);

    OptionsAdapter.OptionItemInfo createSubscriptionsItem(Runnable action);
}
