/*
 * Lets a holder expose the ToolbarManager it uses to other code.
 */
package ru.pelraro.ui.fragments.view.toolbar.base;

public interface ToolbarManagerResolver {

    ToolbarManager getToolbarManager();
}
