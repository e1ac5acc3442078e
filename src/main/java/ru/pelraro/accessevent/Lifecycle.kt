/*
 * Lets observers subscribe to create, save-state and destroy calls, with the bundle passed where
 * there is one.
 */
package ru.pelraro.accessevent

import android.os.Bundle

/**
 * Слушатель "жизненного цикла" [Lifecycle]
 */
interface Lifecycle  {
    interface Observer {
        fun onCreate(bundle : Bundle?)
        fun onSaveState(bundle : Bundle?)
        fun onDestroy()
    }

    fun addObserver(observer : Observer)
}
