package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import com.my.mail.R;

/**
 * Base factory for creation different type of options.
 */
public class OptionItemInfoFactoryImpl implements OptionItemInfoFactory {
    private final Context context;

    public OptionItemInfoFactoryImpl(Context context) {
        this.context = context;
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createBonusItem(Runnable action) {
        return new OptionsAdapter.OptionItemInfo(action, R.drawable.ic_bonus_discounts, context.getString(R.string.contactlistmenu_bonus));
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createCloudItem(Runnable action) {
        return new OptionsAdapter.OptionItemInfo(action, R.drawable.ic_mail_cloud, context.getString(R.string.contactlistmenu_cloud));
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createQuitItem(Runnable action) {
        return new OptionsAdapter.OptionItemInfo(action, R.drawable.ic_sign_out, context.getString(R.string.contactlistmenu_quit));
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createFeedbackItem(Runnable action) {
        return new OptionsAdapter.OptionItemInfo(action, R.drawable.ic_accounts_feedback, context.getString(R.string.contactlistmenu_feedback));
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     * By default this option is disabled. If you want to use this option you have to override this method.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createSecurityItem(Runnable action) {
        // Only the bonus, cloud, quit and feedback items are supported here. Every other create
        // method throws IllegalStateException, so a caller must use a subclass that overrides the
        // ones it needs.
        throw new IllegalStateException("not supported");
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     * By default this option is disabled. If you want to use this option you have to override this method.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createSettingsItem(Runnable action) {
        throw new IllegalStateException("not supported");
    }

    /**
     * Disabled by default like the other unsupported items; override this method to use it.
     */
    @Override
    public OptionsAdapter.OptionItemInfo createDocumentsItem(Runnable action) {
        throw new IllegalStateException("not supported");
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     * By default this option is disabled. If you want to use this option you have to override this method.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createPaymentsItem(Runnable action) {
        throw new IllegalStateException("not supported");
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     * By default this option is disabled. If you want to use this option you have to override this method.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createBonusProgramItem(Runnable action) {
        throw new IllegalStateException("not supported");
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     * By default this option is disabled. If you want to use this option you have to override this method.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createCalendarItem(Runnable action) {
        throw new IllegalStateException("not supported");
    }

    /**
     * Creates navigation item with specified {@code action} which will be executed when user performs navigation to this element.
     * By default this option is disabled. If you want to use this option you have to override this method.
     *
     * @param action task which will be executed.
     * @return info about navigation item
     */
    @Override
    public OptionsAdapter.OptionItemInfo createSubscriptionsItem(Runnable action) {
        throw new IllegalStateException("not supported");
    }
}
