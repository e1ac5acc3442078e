package ru.pelraro.logic.betastate

import android.content.Context

/**
 * Beta detection in two forms: asynchronous through a callback, or synchronous from the stored
 * flag.
 */
internal interface BetaStateKeeper {

    /**
     * Checks if app in beta.
     * Info about beta state may be requested from server asynchronously,
     * so the result is delivered to [action] once it is obtained.
     *
     * @param action chain of processing that will be called when info about beta state will be obtained.
     */
    fun checkBetaVersion(action: (Boolean) -> Unit)

    /**
     * Checks if app in beta.
     *
     * @param context context used to access stored beta state
     * @return `true` if the stored beta state tells that the application is in beta, `false` otherwise.
     */
    fun isBetaVersion(context: Context): Boolean
}
