/*
 * Provides the ShopfullySdk service through SetUpService by creating a new instance with no
 * arguments; the annotation sets debug-level logging under its own tag.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.util.ShopfullySdk
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SetUpShopfullySdk")
class SetUpShopfullySdk : SetUpService<ShopfullySdk>(ShopfullySdk::class.java) {
    override fun create(application: MailApplication): ShopfullySdk {
        return ShopfullySdk()
    }
}
