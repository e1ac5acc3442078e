/*
 * Contract for list entries that show a label and are enabled per context.
 */
package ru.pelraro.data.entities

import android.content.Context

interface ArrayAdapterEntity {
    val label: String
    fun isEnabled(context: Context): Boolean
}
