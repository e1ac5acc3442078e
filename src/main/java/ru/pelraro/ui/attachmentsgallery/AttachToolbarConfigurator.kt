/*
 * Configures a toolbar from the information about one attachment.
 */
package ru.pelraro.ui.attachmentsgallery

import ru.pelraro.logic.content.AttachInformation

interface AttachToolbarConfigurator {
    fun configureToolbar(attachInfo: AttachInformation)
}
