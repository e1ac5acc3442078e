/*
 * After the configuration loads, copies its auto-update flag into user data on every account of
 * one type, as the string true or false.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.auth.Authenticator
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager

class SetUpOAuthSettings : SetUp {

    override fun setUp(app: MailApplication) {
        InitConfigurationRepoManager.getInstance(app).addListener(object : InitConfigurationRepoManager.LoadActualConfigurationListener {
            override fun onLoaded() {
                val configuration = ConfigurationRepository.from(app).configuration
                // A zero issue time skips the update entirely and leaves existing flags as
                // they were.
                if (configuration.getIssueTime() != 0L) {
                    val wrapper = Authenticator.getAccountManagerWrapper(app)
                    // Every account of this type gets the same value.
                    val accounts = wrapper.getAccountsByType("com.my.mail")
                    for (account in accounts) {
                        wrapper.setUserData(account, "oauth_enabled", java.lang.Boolean.toString(configuration.isAutoUpdateEnabled))
                    }
                }
            }
        })
    }
}
