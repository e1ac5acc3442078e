/*
 * Copies a photo file into a given folder for the save actions.
 */
package ru.pelraro.ui.photos

import java.io.File

interface SavingPhotoDelegate {

    fun copyPhoto(file: File, destinationDir: File)

}
