/*
 * Starts loading the current configuration through InitConfigurationRepoManager when the app sets
 * up.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.config.InitConfigurationRepoManager

class SetUpConfigurationReady : SetUp {

    override fun setUp(app: MailApplication) {
        app.locator.locate(InitConfigurationRepoManager::class.java).startLoadingActualConfiguration()
    }
}
