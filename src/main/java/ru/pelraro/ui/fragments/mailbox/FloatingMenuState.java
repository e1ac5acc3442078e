/*
 * Abstract state that configures the ReplyMenuFragment it holds.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * A state of the floating reply menu (collapsed or expanded): creating it applies the click
 * behaviour of that state to the menu's views.
 */
public abstract class FloatingMenuState {

    protected final ReplyMenuFragment fragment;

    public FloatingMenuState(ReplyMenuFragment fragment) {
        this.fragment = fragment;
        // Runs inside this constructor after fragment is set but before any subclass constructor
        // body. Overrides may use fragment but not their own fields.
        setupClickListeners();
    }

    public abstract void setupClickListeners();
}
