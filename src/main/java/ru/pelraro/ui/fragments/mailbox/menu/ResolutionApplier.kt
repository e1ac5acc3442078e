/*
 * Applies a Resolution to an Android Menu. Each enabled entry updates its item's show-as-action
 * mode and title, and each disabled entry removes its item.
 */
package ru.pelraro.ui.fragments.mailbox.menu

import android.content.Context
import android.view.Menu

class ResolutionApplier(private val context: Context) {

    fun applyResolution(menu: Menu, resolution: Resolution) {
        resolution.getItems().forEach { (id, resolvedItemSpec) ->
            if (resolvedItemSpec.isEnabled()) {
                // A missing item gives null, so the null-safe calls below skip it instead of
                // failing.
                val menuItem = menu.findItem(id)
                resolvedItemSpec.getAction()?.let { action ->
                    menuItem?.setShowAsAction(action)
                }
                resolvedItemSpec.getTitle()?.let { title ->
                    menuItem?.title = title
                }
            } else {
                menu.removeItem(id)
            }
        }
    }
}
