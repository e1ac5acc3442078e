/*
 * Base plate whose view pool lives in the companion, so every instance and subclass shares it;
 * getPooledView takes views out by tag name and recycle puts them back.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist

import android.content.Context
import android.view.View

import ru.pelraro.uikit.utils.MixedViewsPool

abstract class AbstractMailsListPlate(protected val context: Context) : MailsListPlate {

    companion object {
        private val viewsPool = MixedViewsPool(16)

    }

    protected fun getPooledView(tag: String): View? = viewsPool.get(tag)

    override fun recycle(view: View) {
        viewsPool.put(view)
    }

}
