/*
 * Supplies the KarmaManager for its SetUpService base and defers loading senders until the data
 * manager reports initialization.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.content.impl.InitializedDataManager
import ru.pelraro.logic.karma.KarmaManager

class SetUpKarmaManager : SetUpService<KarmaManager>(KarmaManager::class.java) {

    override fun create(application: MailApplication): KarmaManager {
        return createKarmaManager(application)
    }

    fun createKarmaManager(application: MailApplication): KarmaManager {
        val manager = KarmaManager(application)
        // The manager is returned right away; loadMostIrritatingSenders runs later, in onInit, so
        // callers may see it before that data is loaded.
        InitializedDataManager.getInstance(application).addInitListener(object : InitializedDataManager.InitDataManagerListener {
            override fun onInit() {
                manager.loadMostIrritatingSenders()
            }
        })
        return manager
    }
}
