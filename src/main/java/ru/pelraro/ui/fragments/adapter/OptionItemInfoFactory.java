package ru.pelraro.ui.fragments.adapter;

/**
 * Builds each navigation option from the action to run. An implementation may throw for options it
 * does not support.
 */
public interface OptionItemInfoFactory {
    OptionsAdapter.OptionItemInfo createBonusItem(Runnable action);

    OptionsAdapter.OptionItemInfo createCloudItem(Runnable action);

    OptionsAdapter.OptionItemInfo createQuitItem(Runnable action);

    OptionsAdapter.OptionItemInfo createFeedbackItem(Runnable action);

    OptionsAdapter.OptionItemInfo createFifthItem(Runnable action);

    OptionsAdapter.OptionItemInfo createSixthItem(Runnable action);

    OptionsAdapter.OptionItemInfo createSeventhItem(Runnable action);

    OptionsAdapter.OptionItemInfo createEighthItem(Runnable action);

    OptionsAdapter.OptionItemInfo createNinthItem(Runnable action);

    OptionsAdapter.OptionItemInfo createTenthItem(Runnable action);

    OptionsAdapter.OptionItemInfo createEleventhItem(Runnable action);
}
