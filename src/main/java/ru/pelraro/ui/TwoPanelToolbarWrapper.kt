/*
 * Adapts a tablet landscape toolbar to PromoteMenuHelper, exposing its menu view as the child
 * container.
 */
package ru.pelraro.ui

import android.view.ViewGroup
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper

internal class TwoPanelToolbarWrapper(override val toolbar: CustomTabletLandscapeToolbar?) :
    PromoteMenuHelper.ToolbarWrapper {

    override val childContainer: ViewGroup?
        get() = toolbar?.getMenuView()
}
