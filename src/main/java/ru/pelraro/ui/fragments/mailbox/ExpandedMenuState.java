/*
 * Click wiring for the floating reply menu while it is open.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * when menu is expanded
 */
public class ExpandedMenuState extends FloatingMenuState {

    public ExpandedMenuState(ReplyMenuFragment floatingMenuFragment) {
        super(floatingMenuFragment);
    }

    @Override
    public void setupClickListeners() {
        // The main button is passed as its own listener, so its type must implement
        // OnClickListener; a tap on the root view collapses the menu.
        fragment.getMainButton().setOnClickListener(fragment.getMainButton());

        fragment.getRootView().setOnClickListener(v -> fragment.getFloatingMenu().collapse());
        fragment.getRootView().setClickable(true);
        fragment.getReplyButton().setClickable(true);
        fragment.getForwardButton().setClickable(true);
    }
}
