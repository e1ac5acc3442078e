/*
 * Supplies the AccessorComponent and, through its parent interface, accessibility error delegates.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;

public interface AccessPresenter extends AccessibilityErrorDelegateProvider {

	AccessorComponent getAccessorComponent();
}
