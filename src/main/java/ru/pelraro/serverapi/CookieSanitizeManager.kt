/*
 * Declares sanitizing for an account email, either blocking or async with a callback.
 */
package ru.pelraro.serverapi

import androidx.annotation.AnyThread

interface CookieSanitizeManager {

    @AnyThread
    fun sanitizeAsync(email: String, url: String, sanitized: () -> Unit)

    fun sanitize(email: String)
}
