/*
 * Exposes whether the reference table is in use, along with its repository factory; getInstance
 * returns whatever implementation the Locator provides for this type.
 */
package ru.pelraro.util

import android.content.Context
import ru.pelraro.utils.Locator

abstract class ReferenceTableStateKeeper {

    abstract fun isEnabled(): Boolean

    abstract fun getRepoFactory(): ReferenceRepoFactory

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ReferenceTableStateKeeper {
            return Locator.from(context).locate(ReferenceTableStateKeeper::class.java)
        }
    }
}
