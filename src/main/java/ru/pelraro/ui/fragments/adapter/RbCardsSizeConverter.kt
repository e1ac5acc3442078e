package ru.pelraro.ui.fragments.adapter

import ru.pelraro.logic.content.AdsCardImageSize

class RbCardsSizeConverter {
    // Last size that is at least the requested pixel size, LARGE if there is none
    fun toCardImageSize(pixels: Int): AdsCardImageSize =
            AdsCardImageSize.values()
                    .findLast { it.pixelSize >= pixels }
                    ?: AdsCardImageSize.LARGE
}
