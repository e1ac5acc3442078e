/*
 * Collapsed floating-menu state: only the main button responds, toggling the menu, while the root,
 * reply and forward views are made unclickable.
 */
package ru.pelraro.ui.fragments.mailbox;

public class CollapsedMenuState extends FloatingMenuState {

    public CollapsedMenuState(ReplyMenuFragment fragment) {
        super(fragment);
    }

    @Override
    public void setupClickListeners() {
        fragment.getMainButton().setOnClickListener(v -> fragment.getFloatingMenu().toggle());
        fragment.getRootView().setOnClickListener(null);
        fragment.getRootView().setClickable(false);

        fragment.getReplyButton().setClickable(false);
        fragment.getForwardButton().setClickable(false);
    }
}
