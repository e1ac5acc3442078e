/*
 * Base for one menu item's rule: subclasses must decide visibility and may override the title and
 * action, which default to null; the data manager is obtained lazily on first access.
 */
package ru.pelraro.ui.fragments.mailbox.menu

import android.content.Context
import ru.pelraro.logic.content.impl.CommonDataManager

abstract class MenuItemResolver<ResolveContext>(context: Context) {
    @Suppress("MemberVisibilityCanPrivate")
    val context: Context = context
    protected val dataManager: CommonDataManager by lazy { CommonDataManager.getInstance(context) }

    abstract fun isVisible(resolveContext: ResolveContext): Boolean

    open fun getAction(resolveContext: ResolveContext): Int? = null

    open fun getTitle(resolveContext: ResolveContext): CharSequence? = null

}
