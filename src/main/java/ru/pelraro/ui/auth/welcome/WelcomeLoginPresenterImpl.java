/*
 * Presenter for the welcome screen, holding only its view and a context. updateIcon looks up the
 * configured icon type and pushes it to the view, and onClose asks the view to close.
 */
package ru.pelraro.ui.auth.welcome;

import android.content.Context;

import ru.pelraro.config.ConfigurationRepository;

public class WelcomeLoginPresenterImpl implements WelcomeLoginPresenter {

    private final View view;
    private final Context context;

    public WelcomeLoginPresenterImpl(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void updateIcon() {
        view.showIcon(resolveIconType());
    }

    @Override
    public void onClose() {
        view.closeScreen();
    }

    /**
     * The configuration is read again on every call, so each new view gets the current value.
     */
    private IconType resolveIconType() {
        return ConfigurationRepository.getInstance(context)
                .getConfiguration()
                .getWelcomeLoginScreen()
                .getIconType();
    }
}
